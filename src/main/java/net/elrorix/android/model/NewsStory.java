package net.elrorix.android.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * A news article: title, description, the article link (mSource) and a thumbnail.
 */
public class NewsStory {
    public String mTitle;
    public String mDescription;
    public String mSource;
    public String mThumbnailUrl;
    /** Never null; holds no bitmap until the image loader sets one. */
    public SoftReference<Bitmap> mSoftPhoto = new SoftReference<Bitmap>(null);
    private long mThumbOrderStamp;

    /** System.nanoTime() of the last thumbnail order, so rows do not re-order too often. */
    public long getThumbOrderStamp() {
        return mThumbOrderStamp;
    }

    public void setThumbOrderStamp(long stamp) {
        mThumbOrderStamp = stamp;
    }
}
