/*
 * Wraps one Picasso instance whose downloader adds RestClient.UserAgentInterceptor to network
 * requests, and builds image loading on top of it. Callers can prefetch into Picasso's cache, get
 * a Bitmap asynchronously through a Handler message or synchronously on the calling thread, or
 * load into views and targets. The loadInto overloads either ignore null and empty URLs or load a
 * resource in their place, and some swap stock avatar URLs for a fixed drawable resource.
 * TextViewDrawableTarget turns a load into one compound drawable of a TextView.
 */
package com.elrorix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorix.android.net.RestClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;

public class ImageWrapper {

    private Picasso picasso;

    public ImageWrapper(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new ImageWrapperDownloader(context));
        this.picasso = builder.build();
    }

    public Picasso picasso() {
        return picasso;
    }

    public void prefetch(String url) {
        // fetch() warms Picasso's caches without any target.
        if (url == null || "".equals(url)) {
            return;
        }
        picasso.load(url).fetch();
    }

    public void getBitmap(final String url, final Handler handler) {
        // Passing 0 for both dimensions turns resizing off, because resizing happens only when
        // both are above zero.
        getBitmap(url, handler, 0, 0);
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR so that several calls load in parallel, then sends the handler
     * a message with what 0 and the Bitmap as obj; obj is null when the load threw an IOException,
     * so handlers must check it.
     */
    public void getBitmap(final String url, final Handler handler, final int scaleWidthRes, final int scaleHeightRes) {
        AsyncTask<String, Void, Bitmap> loadTask = new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;
                try {
                    RequestCreator rc = picasso.load(params[0]);
                    // The two values are dimension resource ids for resizeDimen, and centerInside
                    // keeps the aspect ratio inside that box; if either id is 0, neither resizing
                    // nor centering is applied.
                    if (scaleWidthRes > 0 && scaleHeightRes > 0) {
                        rc.resizeDimen(scaleWidthRes, scaleHeightRes).centerInside();
                    }
                    bitmap = rc.get();
                } catch (IOException e) {
                    Logger.w("FlxMain", "ImageWrapper.getBitmap exception", e);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                handler.sendMessage(handler.obtainMessage(0, result));
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Runs the request on the calling thread; an IOException is logged and turned into a null
     * return.
     */
    public Bitmap getBitmapBlocking(String url) {
        Bitmap bitmap = null;
        try {
            RequestCreator rc = picasso.load(url);
            bitmap = rc.get();
        } catch (IOException e) {
            Logger.w("FlxMain", "ImageWrapper.getBitmapBlocking exception", e);
        }
        return bitmap;
    }

    public void loadInto(String url, ImageView view) {
        // A null or empty URL returns without touching the view, so whatever it showed before
        // stays.
        if (url == null || "".equals(url)) {
            return;
        }
        // Matching stock avatar URLs are never requested over the network.
        if (isOldUserAvatarUrl(url)) {
            // default user avatar drawable
            picasso.load(2130838150).into(view);
        } else {
            picasso.load(url).into(view);
        }
    }

    public void loadInto(String url, ImageView view, Callback callback) {
        if (url == null || "".equals(url)) {
            return;
        }
        // On the avatar path the callback is not passed to Picasso, so it receives neither
        // onSuccess nor onError.
        if (isOldUserAvatarUrl(url)) {
            picasso.load(2130838150).into(view);
        } else {
            picasso.load(url).into(view, callback);
        }
    }

    public void loadInto(String url, Target view) {
        if (url == null || "".equals(url)) {
            return;
        }
        picasso.load(url).into(view);
    }

    public void loadInto(String url, ImageView view, int placeHolderResId) {
        // Unlike the overloads above, a null or empty URL loads the placeholder resource, and the
        // avatar swap applies only when the placeholder is 2130838150; for example, that
        // placeholder with a URL ending in user.none.tmb.jpg loads the resource directly.
        if (url == null || "".equals(url) || (2130838150 == placeHolderResId && isOldUserAvatarUrl(url))) {
            picasso.load(placeHolderResId).into(view);
        } else {
            picasso.load(url).placeholder(placeHolderResId).error(placeHolderResId).into(view);
        }
    }

    public void loadInto(String url, ImageView view, int placeHolderResId, int errorResId) {
        // In the shortcut case this overload loads errorResId rather than the placeholder, while
        // the avatar test still compares against placeHolderResId.
        if (url == null || "".equals(url) || (2130838150 == placeHolderResId && isOldUserAvatarUrl(url))) {
            picasso.load(errorResId).into(view);
        } else {
            picasso.load(url).placeholder(placeHolderResId).error(errorResId).into(view);
        }
    }

    /**
     * This is a plain, case-sensitive suffix test: a URL ending in
     * /static/images/user.none.pro.jpg matches, but the same path followed by a query string does
     * not.
     */
    private static boolean isOldUserAvatarUrl(String imageUrl) {
        return imageUrl.endsWith("/static/images/user.none.tmb.jpg")
                || imageUrl.endsWith("/static/images/user.none.sma.jpg")
                || imageUrl.endsWith("/static/images/user.none.pro.jpg");
    }

    /**
     * Network interceptors run only for requests that reach the network, so cache hits skip
     * RestClient.UserAgentInterceptor.
     */
    private static class ImageWrapperDownloader extends OkHttpDownloader {
        public ImageWrapperDownloader(final Context context) {
            super(context);
            getClient().networkInterceptors().add(new RestClient.UserAgentInterceptor());
        }
    }


    /**
     * Picasso holds targets weakly, so the caller must keep a reference to this object until the
     * load ends, or the callbacks may never run.
     */
    public static class TextViewDrawableTarget implements Target {
        private TextView mTextView;
        private int mOrientation;

        public TextViewDrawableTarget(TextView tv) {
            this(tv, Gravity.LEFT);
        }

        public TextViewDrawableTarget(TextView tv, int drawablePosition) {
            mTextView = tv;
            mOrientation = drawablePosition;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mTextView.getResources(), bitmap);
            // Each callback sets all four compound slots at once, clearing any other compound
            // drawables; Gravity.START and Gravity.LEFT are distinct constants and both map to the
            // left slot, END and RIGHT to the right, and a value such as Gravity.CENTER empties
            // every slot.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(
                    (mOrientation == Gravity.LEFT || mOrientation == Gravity.START) ? bitmapDrawable : null,
                    (mOrientation == Gravity.TOP) ? bitmapDrawable : null,
                    (mOrientation == Gravity.RIGHT || mOrientation == Gravity.END) ? bitmapDrawable : null,
                    (mOrientation == Gravity.BOTTOM) ? bitmapDrawable : null);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mTextView.setCompoundDrawablesWithIntrinsicBounds(
                    (mOrientation == Gravity.LEFT || mOrientation == Gravity.START) ? errorDrawable : null,
                    (mOrientation == Gravity.TOP) ? errorDrawable : null,
                    (mOrientation == Gravity.RIGHT || mOrientation == Gravity.END) ? errorDrawable : null,
                    (mOrientation == Gravity.BOTTOM) ? errorDrawable : null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // This runs before the load, so the placeholder shows until a success or failure
            // callback replaces it.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(
                    (mOrientation == Gravity.LEFT || mOrientation == Gravity.START) ? placeHolderDrawable : null,
                    (mOrientation == Gravity.TOP) ? placeHolderDrawable : null,
                    (mOrientation == Gravity.RIGHT || mOrientation == Gravity.END) ? placeHolderDrawable : null,
                    (mOrientation == Gravity.BOTTOM) ? placeHolderDrawable : null);
        }
    }
}
