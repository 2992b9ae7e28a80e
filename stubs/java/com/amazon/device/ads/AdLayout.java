package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdLayout (the SDK is served nowhere): the view an Amazon
 * banner is shown in. The app only checks for it among a banner's views; none is ever created by
 * the stand-in ads.
 */
public class AdLayout extends FrameLayout {
    public AdLayout(Context context) {
        super(context);
    }
}
