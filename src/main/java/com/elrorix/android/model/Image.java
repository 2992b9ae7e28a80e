/*
 * Holds an image URL and fetches its bitmap lazily through ImageGetter, caching the result behind
 * a soft reference that the garbage collector may clear under memory pressure. If the bitmap is
 * cached, getBitmap returns it at once. Otherwise getBitmap starts a load, returns null, and the
 * result later reaches the handler it was given. Only one fetch runs at a time: the first handler
 * becomes callback, and handlers that arrive while that fetch is pending queue in
 * waitingCallbacks. ImageHandler serves them all when the bitmap arrives.
 */
package com.elrorix.android.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elrorix.android.activity.ImageViewHandler;
import com.elrorix.android.utils.ImageGetter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class Image {
    protected String imageUrl;
    private SoftReference<Bitmap> softBitmap;
    private Handler callback;
    private boolean isLoading;
    private final List<Handler> waitingCallbacks = new ArrayList<Handler>();
    
    protected Image() {
        
    }
    
    public Image(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public <T extends ImageView> Bitmap getBitmap(T imageView) {
        return getBitmap(imageView, null);
    }
    
    /**
     * With a null imageView no load starts, so a cache miss simply yields null.
     */
    public <T extends ImageView> Bitmap getBitmap(T imageView, ImageView.ScaleType scaleType) {
        Bitmap bitmap = null;
        if (softBitmap != null) {
            bitmap = softBitmap.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (imageView != null) {
            load(new ImageViewHandler(imageView, imageUrl, scaleType));
        }
        return bitmap;
    }

    public Bitmap getBitmap(ImageViewHandler handler) {
        Bitmap bitmap = null;
        if (softBitmap != null) {
            bitmap = softBitmap.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (handler != null) {
            load(handler);
        }
        return bitmap;
    }

    /**
     * Both branches need a non-null imageUrl; with a null URL the handler is dropped and never
     * called back.
     */
    private synchronized void load(Handler handler) {
        if (imageUrl != null && !isLoading) {
            isLoading = true;
            callback = handler;
            ImageGetter.instance().get(imageUrl, new ImageHandler());
        } else if (imageUrl != null) {
            waitingCallbacks.add(handler);
        }
    }

    private class ImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            Bitmap bitmap = (Bitmap) msg.obj;
            softBitmap = new SoftReference<Bitmap>(bitmap);
            // The first requester is served before the queued ones and then cleared, so the next
            // load can set a new callback.
            if (callback != null) {
                callback.handleMessage(msg);
                callback = null;
            }
            List<Handler> waiting;
            synchronized (Image.this) {
                // The list is copied and cleared under the same lock that load holds, so no
                // handler can be queued while it is being drained.
                waiting = new ArrayList<Handler>(waitingCallbacks);
                waitingCallbacks.clear();
            }
            for (Handler handler : waiting) {
                handler.handleMessage(msg);
            }
        }
    }
}
