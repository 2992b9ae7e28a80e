package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Mobile Ads SDK's NativeAdOptions: how native ad images are to be returned.
 */
public final class NativeAdOptions {
    /**
     * Keeps both builder options but, unlike the SDK, has no shouldRequestMultipleImages or
     * shouldReturnUrlsForImageAssets getters.
     */
    private final boolean mRequestMultipleImages;
    private final boolean mReturnUrlsForImageAssets;

    private NativeAdOptions(Builder builder) {
        mRequestMultipleImages = builder.mRequestMultipleImages;
        mReturnUrlsForImageAssets = builder.mReturnUrlsForImageAssets;
    }

    public static final class Builder {
        private boolean mRequestMultipleImages;
        private boolean mReturnUrlsForImageAssets;

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            mRequestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            mReturnUrlsForImageAssets = returnUrls;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
