package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mobile Ads SDK's NativeContentAdView: a frame that holds a native content ad and
 * the views showing its assets.
 */
public final class NativeContentAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mAdvertiserView;
    private View mLogoView;
    private NativeContentAd mNativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public void setLogoView(View view) {
        mLogoView = view;
    }

    public void setNativeAd(NativeContentAd nativeAd) {
        mNativeAd = nativeAd;
    }
}
