package net.elrorix.android.user.profile.activities;

import static net.elrorix.android.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;

import java.util.List;

import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.app.settings.activities.CityActivity;
import net.elrorix.android.user.login.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AuthSession;
import unnamed.LocalStorage;
import unnamed.RateMovieKt;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void myAccountListsTheMenuOfTheSignedInUserAndOpensItsScreens() throws Exception {
        ContentApiServer.start();
        MyAccountActivity nobody = start(MyAccountActivity.class);
        List<String> texts = Screens.waitForTexts(nobody, "Log In", "Change city");
        assertFalse(texts.contains("Edit profile"));
        assertEquals(LoginActivity.class.getName(), click(nobody, "Log In").getComponent().getClassName());

        Screens.signInSession("jwren", "lantern42");
        MyAccountActivity account = start(MyAccountActivity.class);
        Screens.waitForTexts(account, "Juno Wren", "jwren@example.com", "My profile", "Edit profile", "Notifications",
                "Favorite theaters", "My tickets", "Change city", "Contact us");
        assertEquals(EditProfileActivity.class.getName(), click(account, "Edit profile").getComponent().getClassName());
        assertEquals(NotificationsActivity.class.getName(), click(account, "Notifications").getComponent().getClassName());
        assertEquals(CityActivity.class.getName(), click(account, "Change city").getComponent().getClassName());
        assertEquals(ContactActivity.class.getName(), click(account, "Contact us").getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), click(account, "Favorite theaters").getComponent().getClassName());
        assertEquals(TicketActivity.class.getName(), click(account, "My tickets").getComponent().getClassName());

        // the profile screen ends with RESULT_OK after a logout: the account screen ends with it too
        shadowOf(account).receiveResult(click(account, "My profile"), Activity.RESULT_OK, null);
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    @Test
    public void editProfileSavesTheNamesToTheContentApiAndCloses() throws Exception {
        String token = Screens.signInSession("mirela", "harbour9");
        EditProfileActivity screen = start(EditProfileActivity.class);
        EditText firstName = screen.findViewById(R.id.editProfileFirstName);
        assertTrue(Screens.await(() -> "Mirela".equals(firstName.getText().toString()), 10000));
        firstName.setText("Mira");
        click(screen, "Save");
        assertTrue(Screens.await(screen::isFinishing, 10000));
        assertEquals("Mira", Screens.api("/content/user/profile?access_token=" + token, null).getAsJsonObject().get("firstName").getAsString());
    }

    @Test
    public void notificationsSavesTheSwitchedSettingsAndCloses() throws Exception {
        String token = Screens.signInSession("otto.b", "comet-7");
        NotificationsActivity screen = start(NotificationsActivity.class);
        Screens.waitForTexts(screen, "Movie news", "Reminders of my tickets");
        Screens.find(screen, Screens.withText("Movie news")).performClick();
        click(screen, "Save");
        assertTrue(Screens.await(screen::isFinishing, 10000));
        StringBuilder enabled = new StringBuilder();
        for (JsonElement n : Screens.api("/content/user/notifications?access_token=" + token, null).getAsJsonArray()) {
            enabled.append(n.getAsJsonObject().get("enabled").getAsBoolean() ? '+' : '-');
        }
        assertEquals("news off until switched on", "+++", enabled.toString());
    }

    @Test
    public void profileLogoutForgetsTheStoredSessionAndEndsWithResultOk() throws Exception {
        Screens.signInSession("jwren", "lantern42");
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals(PaymentMethodActivity.class.getName(), click(profile, "My cards").getComponent().getClassName());
        click(profile, "Log Out");
        assertNull(RateMovieKt.accessToken(profile));
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void aProfileOrSettingsThatDidNotLoadCannotBeSavedOverTheStoredOnes() throws Exception {
        ContentApiServer.start();
        new AuthSharedPrefDaoImpl(new LocalStorage(RuntimeEnvironment.getApplication()))
                .saveSession(new AuthSession("no-such-token", "refresh", 3600, "2030-01-01"));
        EditProfileActivity profile = start(EditProfileActivity.class);
        assertTrue(Screens.await(() -> ShadowToast.shownToastCount() == 1, 10000));
        assertFalse(profile.findViewById(R.id.editProfileSave).isEnabled());

        NotificationsActivity notifications = start(NotificationsActivity.class);
        assertTrue(Screens.await(() -> ShadowToast.shownToastCount() == 2, 10000));
        assertFalse(Screens.find(notifications, Screens.withText("Save")).isEnabled());
    }
}
