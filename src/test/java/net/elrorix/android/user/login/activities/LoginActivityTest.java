/*
 * Drives the email sign-in flow. An invalid email shows an error, an unknown email goes through a
 * name step before a link is sent, and a known email is sent a link directly. The second test
 * fetches the link the server recorded and opens the login screen with it while the API host
 * points at a socket that drops each connection. It then confirms the retry dialog and expects the
 * login to finish with RESULT_OK, start the home screen and store an access token the server
 * accepts.
 */
package net.elrorix.android.user.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.app.home.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.RateMovieKt;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The view models' factory keeps the application it was first made with; each test has its own. */
    @Before
    public void forgetTheLastTestsApplication() {
        // Clearing the cached sInstance by reflection makes the next factory lookup build a
        // factory for the current test's application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    /** Types the email on the first step and continues. */
    private static LoginActivity enterEmail(String email) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // email is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmailText)).setText(email);
        login.findViewById(R.id.loginEmailButton).performClick();
        return login;
    }

    @Test
    public void aBadEmailShowsItsErrorAnUnknownOneSignsUpAndAKnownOneIsSentItsLink() throws Exception {
        // The email checks and sign-in calls below go to this server.
        ContentApiServer.start();
        LoginActivity bad = enterEmail("not-an-email");
        // The error view is checked right after the click, without waiting.
        assertEquals(View.VISIBLE, bad.findViewById(R.id.loginEmailError).getVisibility());

        LoginActivity unknown = enterEmail("new.viewer@example.com");
        // The name step appears only after the server answers, so the test polls up to 10 seconds
        // for its button.
        assertTrue(Screens.await(() -> unknown.findViewById(R.id.loginNameButton) != null, 10000));
        ((EditText) unknown.findViewById(R.id.loginFirstNameText)).setText("Nova");
        unknown.findViewById(R.id.loginNameButton).performClick();
        // A new account gets the same confirmation text as a known email.
        Screens.waitForTexts(unknown, "We sent a sign-in link to new.viewer@example.com. Open it on this device.");

        LoginActivity known = enterEmail("mirela@example.com");
        Screens.waitForTexts(known, "We sent a sign-in link to mirela@example.com. Open it on this device.");
    }

    @Test
    public void theSignInLinkOpensTheLoginWhichRetriesAfterAnErrorStoresTheSessionAndGoesHome() throws Exception {
        ContentApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity email = enterEmail("jwren@example.com");
        Screens.waitForTexts(email, "We sent a sign-in link to jwren@example.com. Open it on this device.");
        // Reads the sign-in link the server recorded for this address.
        String link = Screens.api("/auth/outbox?email=jwren@example.com", null).getAsJsonObject().get("link").getAsString();
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link must resolve to LoginActivity, so a view intent for it opens the login.
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        // No token is stored before the link is used.
        assertNull(RateMovieKt.accessToken(app));

        // the sign-in service hangs up at first: the sign-in screen offers to try again
        String host = System.getProperty("elrorix.api.host");
        LoginActivity login;
        // Port 0 asks the system for any free port, and try-with-resources closes the socket even
        // if an assertion fails.
        try (ServerSocket hangsUp = new ServerSocket(0)) {
            // Set before the activity is built, because setup starts the sign-in request.
            System.setProperty("elrorix.api.host", "127.0.0.1:" + hangsUp.getLocalPort());
            login = Robolectric.buildActivity(LoginActivity.class, redirect.setClass(app, LoginActivity.class)).setup().get();
            // Accepting and at once closing the connection makes the request fail.
            hangsUp.accept().close();
            hangsUp.accept().close(); // the connection sends a failed POST once more
            // The failure appears as a dialog, which the test waits for.
            assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null, 10000));
        }
        // Restoring the host before pressing the positive button sends the retry to the working
        // server.
        System.setProperty("elrorix.api.host", host);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the retry succeeds, the login finishes with RESULT_OK and starts the home screen.
        assertTrue(Screens.await(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A token must now be stored where accessToken reads it.
        String token = RateMovieKt.accessToken(app);
        assertNotNull(token);
        // the stand-in knows the stored token as jwren's
        assertTrue(Screens.api("/content/movies/770001/rating?access_token=" + token, null).toString().contains("movieName"));
    }
}
