package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mobile Ads SDK's NativeContentAdView: a frame for a native content ad and the
 * views showing its assets. No ad ever loads (see AdLoader), so the registrations are not kept.
 */
public final class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setAdvertiserView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setNativeAd(NativeContentAd nativeAd) {
    }
}
