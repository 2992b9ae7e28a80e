/*
 * Tests the login page, started from a plain host activity: a password sign-in that shows a
 * terms-of-service dialog on first use, a cancelled Facebook sign-in, and a Google sign-in that
 * ends without a session. openLoginPage readies the app before each test and takes the activity
 * the starter launched. Outcomes are read from the pages' shadows, the profile store and the
 * account manager.
 */
package com.elrorix.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elrorix.android.data.AccountManager;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ProfileDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPageFragmentActivityTest {

    /**
     * The running login page, replaced before each test.
     */
    private Activity login;

    @Before
    public void openLoginPage() throws Exception {
        Screens.ready();
        Activity host = Robolectric.setupActivity(Activity.class);
        Starter.launchLoginPage(host, null);
        // The login page is the activity the host was made to start.
        login = Screens.next(host);
    }

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneSignsIn() throws Exception {
        ElrorixApplication.setTosAccepted(false); // first sign-in on this device
        ((EditText) login.findViewById(R.id.login_page_username)).setText("jwren");
        ((EditText) login.findViewById(R.id.login_page_password)).setText("lantern41");
        // With the terms not yet accepted, the click first shows the terms dialog, and its
        // positive button lets the sign-in go on.
        login.findViewById(R.id.login_page_elrorix_login_button).performClick();
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE); // terms of service
        String error = "Incorrect username/password combination. Please try again.";
        // A wrong password shows the error text and leaves the page open.
        assertTrue(Screens.waitForTexts(login, t -> t.contains(error), 10000).contains(error));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_page_password)).setText("lantern42");
        login.findViewById(R.id.login_page_elrorix_login_button).performClick();
        // A correct password finishes the page with RESULT_OK and stores the profile, with first
        // name Juno, and the session.
        assertTrue(Screens.await(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Juno", ProfileDao.getUser().firstName);
        assertTrue(AccountManager.instance().hasElrorixUserSession());
    }

    @Test
    public void facebookSignInCancelledReportsCancelled() throws Exception {
        login.findViewById(R.id.login_page_facebook_login_button).performClick();
        // The Facebook button starts FacebookLogin for a result. That intent is then started as
        // its own activity, so the flow inside it can be driven.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookLogin.class.getName(), facebook.getComponent().getClassName());
        Activity page = Screens.start(facebook);
        Intent sdkLogin = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LoginActivity", sdkLogin.getComponent().getClassName());
        // Returning RESULT_CANCELED as the SDK activity's result stands for the user backing out.
        // The page then shows a dialog, and its positive button finishes the page as cancelled
        // with no session.
        shadowOf(page).receiveResult(sdkLogin, Activity.RESULT_CANCELED, null); // the user backs out
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertFalse(AccountManager.instance().hasUserSession());
    }

    @Test
    public void googleSignInReportsNotSignedIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // as the page's Google button starts it (the button shows only where Play services are)
        Intent google = new Intent(login, GoogleLoginFragmentActivity.class).putExtra("EXTRA_GOOGLE_LOGIN", 0);
        Activity page = Screens.start(google);
        // The wait's result is not asserted; the checks after the dialog click decide the test.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
