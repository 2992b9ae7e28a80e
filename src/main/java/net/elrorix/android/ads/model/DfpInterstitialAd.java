package net.elrorix.android.ads.model;

import android.content.Context;

import net.elrorix.android.model.Movie;

/**
 * A DoubleClick interstitial of the older screens: it is shown as soon as it has loaded. The
 * request is made by com.elrorix.android.ads.DfpInterstitialAd.
 */
public class DfpInterstitialAd {

    /**
     * @param targetMovie nullable movie to target the ad at
     */
    public void loadAd(Context context, Movie targetMovie) {
        com.elrorix.android.ads.DfpInterstitialAd.trailer().loadAd(context, targetMovie);
    }
}
