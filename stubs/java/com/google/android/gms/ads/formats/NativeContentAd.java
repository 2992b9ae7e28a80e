package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Mobile Ads SDK's NativeContentAd: the assets of a content-style native ad.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getAdvertiser();

    public abstract NativeAd.Image getLogo();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
