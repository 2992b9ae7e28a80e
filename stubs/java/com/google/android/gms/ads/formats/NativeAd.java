package com.google.android.gms.ads.formats;

import android.net.Uri;

/**
 * Stand-in for the Mobile Ads SDK's NativeAd: a loaded native ad (the stand-in loader never
 * produces one).
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
