package net.elrorix.android.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * A gallery photo of a movie or actor. PhotoDao fills the fields; the image loader sets the
 * bitmaps.
 */
public class Photo {
    public long id;
    public String caption;
    public String description;
    public String thumbnailUrl;
    public String galleryUrl;
    public String origionalUrl;
    public long movieId;
    public String movieTitle;
    public long actorId;
    public String actorName;
    public Bitmap bitmap;
    public SoftReference<Bitmap> galleryBitmap;
}
