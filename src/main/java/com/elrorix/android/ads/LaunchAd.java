/*
 * Holds at most one launch interstitial. loadLaunchAd creates and loads it, and showLaunchAd shows
 * it once it has loaded; both act only when the launch arbiter allows.
 */
package com.elrorix.android.ads;

import android.content.Context;

import com.elrorix.android.utils.Logger;

public class LaunchAd {

    private final Context context;
    private DfpInterstitialAd launchAd;

    public LaunchAd(Context context) {
        this.context = context;
    }

    public void loadLaunchAd() {
        Logger.d("FlxAd", "LaunchAd.loadLaunchAd");
        if (AdsArbiter.launch().shouldShow()
                && (launchAd == null || launchAd.shouldReload())) {
            launchAd = DfpInterstitialAd.launch();
            launchAd.loadAd(context);
        }
    }

    public void showLaunchAd() {
        Logger.d("FlxAd", "LaunchAd.showLaunchAd");
        if (AdsArbiter.launch().shouldShow()
                && (launchAd != null && launchAd.isLoaded())) {
            launchAd.showAd();
            // Dropping the shown ad makes the next load build a new one.
            launchAd = null;
        }
    }

}
