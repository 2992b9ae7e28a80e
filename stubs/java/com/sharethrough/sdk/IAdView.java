package com.sharethrough.sdk;

import android.view.View;

/**
 * Stand-in for the Sharethrough SDK's IAdView (the SDK is served nowhere): a view that shows one
 * native ad.
 */
public interface IAdView {
    View getAdView();
}
