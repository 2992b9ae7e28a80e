/*
 * Sends banner ad impressions and taps to the injected Tracker as non-interaction events, passing
 * null for the first two arguments and BannerAd plus the action name.
 */
package com.elrorix.android.analytics;

public class BannerAdTracker {
    
    private Tracker mTracker;

    public BannerAdTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void onBannerAdImpression() {
        mTracker.trackNonInteractionEvent(null, null, "BannerAd", "Impression");
    }

    public void onBannerAdTap() {
        mTracker.trackNonInteractionEvent(null, null, "BannerAd", "Tap");
    }

}
