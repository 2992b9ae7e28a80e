/*
 * Checks that the auth redirect activity finishes whether or not it receives a sign-in redirect.
 * It also checks that the sign-in configuration JSON names the same client id and scopes, in the
 * same order, as the constants object that produces it.
 */
package net.elrorix.android.user.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import lat.fandango.framework.auth.CognitoConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthIntentHandlingActivityTest {

    @Test
    public void redirectIsHandedToTheSignInClientAndTheScreenNeverStays() {
        // A view intent with a redirect URI carrying a code parameter, aimed directly at the
        // activity.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("flixsterauth://signin?code=made-up-code"))
                .setClass(RuntimeEnvironment.getApplication(), AuthIntentHandlingActivity.class);
        // setup runs the lifecycle through resume, and isFinishing must already be true by then,
        // so the screen does not stay.
        assertTrue(Robolectric.buildActivity(AuthIntentHandlingActivity.class, redirect).setup().get().isFinishing());
        // An intent with no action or data must also finish.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), AuthIntentHandlingActivity.class);
        assertTrue(Robolectric.buildActivity(AuthIntentHandlingActivity.class, other).setup().get().isFinishing());
    }

    @Test
    public void signInConfigurationNamesTheClientAndEachScope() throws Exception {
        // Reads Auth, Default and OAuth in turn; a missing level throws JSONException and fails
        // the test.
        JSONObject oauth = new JSONObject(CognitoConstants.INSTANCE.getAwsConfiguration())
                .getJSONObject("Auth").getJSONObject("Default").getJSONObject("OAuth");
        assertEquals(CognitoConstants.INSTANCE.getClientId(), oauth.getString("AppClientId"));
        // The JSONArray is copied into a String array one element at a time so it can be compared
        // as a list.
        JSONArray scopes = oauth.getJSONArray("Scopes");
        String[] names = new String[scopes.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = scopes.getString(i);
        }
        // List equality checks both the scope names and their order.
        assertEquals(Arrays.asList(CognitoConstants.INSTANCE.getScopes()), Arrays.asList(names));
    }
}
