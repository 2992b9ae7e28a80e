/*
 * Checks the streaming onboarding screen's two buttons: the call-to-action starts an ACTION_VIEW
 * intent whose data is the activity's CTA constant and leaves the screen open, while the close
 * button finishes it.
 */
package net.elrorix.android.app.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingStreamingActivityTest {

    @Test
    public void callToActionOpensTheStreamingServiceAndCloseLeaves() {
        OnBoardingStreamingActivity activity = Robolectric.buildActivity(OnBoardingStreamingActivity.class).setup().get();
        activity.findViewById(R.id.ctaButton).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(OnBoardingStreamingActivity.CTA, opened.getDataString());
        // This assertFalse tells the two buttons apart: only close may finish the activity.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
