package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdSize: a banner size in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    /**
     * Unlike the SDK, which rejects negative sizes, nothing is checked here.
     */
    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).mWidth == mWidth && ((AdSize) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
