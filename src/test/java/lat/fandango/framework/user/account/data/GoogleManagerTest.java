/*
 * Checks the Google sign-in flow driven from a fragment. The fragment is attached to a host
 * activity, and the sign-in manager built on it starts Google's sign-in hub for a result. The test
 * then feeds back a result whose status is a network error. The callback must report exactly one
 * fixed error message and never a success.
 */
package lat.fandango.framework.user.account.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AuthCredentials;
import unnamed.SignInProvider;

@RunWith(RobolectricTestRunner.class)
public class GoogleManagerTest {

    @Test
    public void signInThatCannotReachGoogleReportsTheGoogleError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // Committing now attaches the fragment at once, since a fragment must be attached to its
        // activity before it can start another activity for a result.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "profile").commitNow();
        // Both callback methods write into this one list, so the final check proves that onSuccess
        // never ran as well as what onError got.
        List<String> errors = new ArrayList<>();
        GoogleManager google = new GoogleManager(fragment);
        google.signIn(new SignInProvider.SignInCallback() {
            @Override
            public void onSuccess(AuthCredentials credentials) {
                errors.add("signed in as " + credentials.getId());
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
        // Idling lets any work posted by signIn run before the started intent is read from the
        // activity's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the end of the class name is checked, so the package of Google's sign-in hub
        // activity doesn't matter.
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));

        // The sign-in screen can't reach Google here and answers with a network error.
        google.onActivityResult(9001, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR)));
        // A singleton list means exactly one callback fired: the error with this fixed text, not
        // Google's status.
        assertEquals(java.util.Collections.singletonList("Google sign-in failed."), errors);
    }
}
