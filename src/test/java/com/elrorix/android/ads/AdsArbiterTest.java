/*
 * Checks the ad pacing rules through strings of check results, where x means show and a dot means
 * hold back. Each test waits for app start, then sets the install time and the server properties
 * directly. Both live in static or singleton state that the arbiters read. The launch arbiter is
 * stepped through onAppStart, delay and shown, and the trailer arbiter through its origin and
 * shown calls.
 */
package com.elrorix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.format.DateUtils;

import com.elrorix.android.utils.Properties;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;
import net.elrorix.android.model.Property;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the launch interstitial (LaunchAd asks AdsArbiter.launch()) and the trailer ads may show. */
@RunWith(RobolectricTestRunner.class)
public class AdsArbiterTest {

    /**
     * Calls shouldShow the given number of times and records each answer, so a pattern such as .xx
     * shows how repeated checks change the result.
     */
    private static String checks(AdsArbiter.LaunchAdsArbiter launch, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(launch.shouldShow() ? 'x' : '.');
        }
        return out.toString();
    }

    @Test
    public void launchAdWaitsTwoDaysAfterInstallThenFollowsTheClientOrServerCap() throws Exception {
        Screens.awaitAppStart(); // the start's background task sets the install time
        AdsArbiter.LaunchAdsArbiter launch = AdsArbiter.launch();
        // Install one day ago falls inside the two-day wait, so both checks say no.
        ElrorixApplication.sInstallMsPosixTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        launch.onAppStart();
        assertEquals("..", checks(launch, 2));

        // client cap (no server properties): at most one per 30 minutes; a delay skips one check
        ElrorixApplication.sInstallMsPosixTime = System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS;
        launch.onAppStart();
        Properties.instance().setProperties(null);
        launch.delay();
        // With install three days ago, the delay makes the first check say no and the next two say
        // yes; after shown(), the 30-minute client cap holds the ad back.
        assertEquals(".xx", checks(launch, 3));
        launch.shown();
        assertEquals(".", checks(launch, 1));

        // the server lifts the client cap: once per app start
        Properties.instance().setProperties(new Property(new JSONObject("{\"isClientCapped\":false}")));
        // Even without the cap nothing shows until the next onAppStart, because an ad was already
        // shown in this start.
        assertEquals(".", checks(launch, 1));
        launch.onAppStart();
        assertEquals("xx", checks(launch, 2));
        launch.shown();
        assertEquals(".", checks(launch, 1));
    }

    @Test
    public void trailerAdsNeverFollowAnAdAndPrerollsComeEveryThirdTrailerWhenCapped() throws Exception {
        Screens.awaitAppStart();
        ElrorixApplication.sInstallMsPosixTime = System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS;
        AdsArbiter.TrailerAdsArbiter trailer = AdsArbiter.trailer();

        Properties.instance().setProperties(new Property(new JSONObject("{\"isClientCapped\":false}")));
        trailer.onAppStart();
        trailer.originatedFromNonAds();
        // Coming from non-ad content, both the preroll and the postitial may show; once a preroll
        // has played, the postitial is held back.
        assertEquals("xx", "" + (trailer.shouldShowPreroll() ? 'x' : '.') + (trailer.shouldShowPostitial() ? 'x' : '.'));
        trailer.prerollShown();
        assertFalse(trailer.shouldShowPostitial());
        trailer.originatedFromAds();
        // Coming from ad content blocks both kinds.
        assertEquals("..", "" + (trailer.shouldShowPreroll() ? 'x' : '.') + (trailer.shouldShowPostitial() ? 'x' : '.'));

        Properties.instance().setProperties(null);
        trailer.onAppStart();
        StringBuilder prerolls = new StringBuilder();
        // Under the client cap four trailers in a row give x..x: a preroll on the first and
        // fourth, every third trailer after the last one shown.
        for (int i = 0; i < 4; i++) {
            trailer.originatedFromNonAds();
            prerolls.append(trailer.shouldShowPreroll() ? 'x' : '.');
        }
        assertEquals("x..x", prerolls.toString());
        trailer.postitialShown();
        assertFalse(trailer.shouldShowPostitial());
    }
}
