/*
 * Walks the rating prompt through its cycle. Nine launches are not enough, the tenth brings up the
 * enjoy dialog, and answering not enjoying it leads to the feedback dialog, whose positive button
 * opens the web form. After that, ten more launches bring no prompt. Dialogs are looked up by
 * fragment tag after the main looper is idled, so that their fragment transactions have been
 * committed.
 */
package com.elrorix.android.utils.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elrorix.android.activity.WebViewPage;

import net.elrorix.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void promptsFromTheTenthLaunchAndStopsAfterFeedback() throws Exception {
        Screens.ready();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        for (int launch = 1; launch <= 9; launch++) {
            // Each call counts one launch.
            AppRater.appLaunched(host);
        }
        // After nine launches the check shows nothing.
        AppRater.showRateDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("RatingPromptEnjoyDialog"));

        AppRater.appLaunched(host);
        AppRater.showRateDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("RatingPromptEnjoyDialog"));
        // The negative answer leads to the feedback dialog instead of ending the flow.
        Screens.clickDialog(DialogInterface.BUTTON_NEGATIVE); // not enjoying it
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("RatingPromptFeedbackDialog"));
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE); // send feedback
        // The positive button on the feedback dialog starts WebViewPage, which is read from the
        // host's queue of started activities.
        Intent form = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), form.getComponent().getClassName());

        // Ten more launches would pass the threshold again, so the missing dialog shows that the
        // feedback answer stopped later prompts.
        for (int launch = 1; launch <= 10; launch++) {
            AppRater.appLaunched(host);
        }
        AppRater.showRateDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("RatingPromptEnjoyDialog"));
    }
}
