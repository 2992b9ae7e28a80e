package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's Ad (that SDK is served nowhere): an ad view or interstitial
 * that loads ads.
 */
public interface Ad {
    void loadAd(AdRequest request);
}
