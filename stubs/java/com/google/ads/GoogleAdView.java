package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the legacy AdSense for Mobile Apps GoogleAdView: no ads are served, so the view stays
 * empty whatever spec it is shown.
 */
public class GoogleAdView extends FrameLayout {

    public GoogleAdView(Context context) {
        super(context);
    }

    public void showAds(AdSenseSpec adSenseSpec) {
    }
}
