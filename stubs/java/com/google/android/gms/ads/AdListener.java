package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdListener (play-services-ads 8.4.0 cannot stand beside the
 * chosen play-services-basement). The stand-in ad objects never load an ad: every request ends in
 * onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
