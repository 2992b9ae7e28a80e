/*
 * Tests the interstitial ad screen's start helper and the screen itself. Starting with no ad data
 * launches nothing. Starting with ad data launches the activity with the ad path inside its
 * param_data string extra. Once the main looper is idle and no ad has arrived, the launched
 * activity hides its ad view and finishes.
 */
package lat.fandango.framework.app.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdData;

@RunWith(RobolectricTestRunner.class)
public class FandangoInterstitialActivityTest {

    @Test
    public void interstitialLoadsTheAdItsExtrasGiveAndClosesWhenNoneComes() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FandangoInterstitialActivity.Companion.start(caller, null);
        assertNull(shadowOf(caller).getNextStartedActivity());

        FandangoInterstitialActivity.Companion.start(caller, new AdData("/ads/app/interstitial", null));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertTrue(intent.getStringExtra("param_data").contains("/ads/app/interstitial"));
        FandangoInterstitialActivity ad = Robolectric.buildActivity(FandangoInterstitialActivity.class, intent).setup().get();
        // Idling lets the ad request finish. With no ad returned, the view is set to GONE and the
        // activity closes itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.findViewById(R.id.interstitialAdView).getVisibility());
        assertTrue(ad.isFinishing());
    }
}
