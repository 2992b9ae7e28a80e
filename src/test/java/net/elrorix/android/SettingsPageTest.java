/*
 * Drives the settings screen under Robolectric: signing out through the account row, opening the
 * experiment and admin pages from the admin panel, and opening the feedback form in a web page.
 * Screens.ready() runs before every test, and each test starts the settings activity through
 * Starter.launchSettings. State a test changes, such as the session or admin mode, is set before
 * the screen that must show it is started, which is why the admin test starts the screen a second
 * time.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elrorix.android.activity.WebViewPage;
import com.elrorix.android.data.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    @Test
    public void signedInAccountRowLogsOut() throws Exception {
        // The session must exist before the screen starts, so the account row shows the signed-in
        // address and the other sign-in row is hidden.
        Screens.signIn();
        Activity settings = Screens.start(Screens.launched(Starter::launchSettings));
        assertTrue(Screens.visibleTexts(settings).contains("jwren@example.com"));
        assertEquals(View.GONE, settings.findViewById(R.id.fb_settings_item).getVisibility());

        settings.findViewById(R.id.flx_settings_item).performClick();
        // Confirming the logout dialog with its positive button is what ends the session:
        // afterwards the account manager has no session, the application's session key is null,
        // the second sign-in row is visible again and the address is gone.
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AccountManager.instance().hasUserSession());
        assertNull(ElrorixApplication.getElrorixSessionKey());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fb_settings_item).getVisibility());
        assertFalse(Screens.visibleTexts(settings).contains("jwren@example.com"));
    }

    @Test
    public void adminButtonsOpenTheExperimentAndAdminPages() throws Exception {
        Activity settings = Screens.start(Screens.launched(Starter::launchSettings));
        assertEquals(View.GONE, settings.findViewById(R.id.admin_panel).getVisibility());

        ElrorixApplication.enableAdminMode();
        // Started again because admin mode was switched on after the first screen was built, and
        // that one kept its hidden admin panel.
        settings = Screens.start(Screens.launched(Starter::launchSettings));
        settings.findViewById(R.id.admin_experiment_button).performClick();
        // Screens.next gives the activity the click started, so only its class needs checking.
        assertEquals(ExperimentPage.class, Screens.next(settings).getClass());
        settings.findViewById(R.id.admin_button).performClick();
        assertEquals(AdminPage.class, Screens.next(settings).getClass());
    }

    @Test
    public void feedbackOpensTheFeedbackForm() throws Exception {
        Activity settings = Screens.start(Screens.launched(Starter::launchSettings));
        settings.findViewById(R.id.feedback).performClick();
        Activity form = Screens.next(settings);
        assertEquals(WebViewPage.class, form.getClass());
        // The form's address travels in the KEY_URL extra, and only its path is checked.
        assertTrue(form.getIntent().getStringExtra("KEY_URL").contains("/customer/widget/emails/new?ticket"));
        assertTrue(Screens.visibleTexts(form).contains(form.getString(R.string.flx_menu_feedback)));
    }
}
