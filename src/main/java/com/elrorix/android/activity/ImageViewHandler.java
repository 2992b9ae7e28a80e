package com.elrorix.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap (the message's obj) into an image view on the thread that made the handler.
 * When made with the image's url, a view that has meanwhile been tagged with another url (a
 * recycled row) is left alone.
 */
public class ImageViewHandler extends Handler {

    private final ImageView imageView;
    private final String imageUrl;
    private final ImageView.ScaleType scaleType;

    public ImageViewHandler(ImageView imageView) {
        this(imageView, null, null);
    }

    public ImageViewHandler(ImageView imageView, String imageUrl) {
        this(imageView, imageUrl, null);
    }

    /**
     * @param scaleType applied with the bitmap; null keeps the view's own
     */
    public ImageViewHandler(ImageView imageView, String imageUrl, ImageView.ScaleType scaleType) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
        this.scaleType = scaleType;
    }

    @Override
    public void handleMessage(Message msg) {
        Bitmap bitmap = (Bitmap) msg.obj;
        if (bitmap == null || imageView == null) {
            return;
        }
        Object tag = imageView.getTag();
        if (imageUrl != null && tag instanceof String && !imageUrl.equals(tag)) {
            return;
        }
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        imageView.setImageBitmap(bitmap);
    }
}
