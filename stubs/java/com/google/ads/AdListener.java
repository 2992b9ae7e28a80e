package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's AdListener: what an Ad reports. The stand-in ads only ever
 * report onFailedToReceiveAd with AdRequest.ErrorCode.NO_FILL.
 */
public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
