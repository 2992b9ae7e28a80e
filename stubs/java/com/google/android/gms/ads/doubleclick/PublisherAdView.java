package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the Mobile Ads SDK's PublisherAdView: an empty banner frame whose loads report no
 * fill to its listener.
 */
public final class PublisherAdView extends FrameLayout {
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** The size of the ad shown; null while none is (and no ad ever loads here). */
    public AdSize getAdSize() {
        return null;
    }

    public void loadAd(PublisherAdRequest request) {
        AdRequest.reportNoFill(mAdListener);
    }

    public void destroy() {
    }
}
