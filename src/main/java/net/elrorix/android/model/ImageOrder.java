package net.elrorix.android.model;

import android.os.Handler;
import android.view.View;

/**
 * A request to the image loader: fetch urlString, store the bitmap on tag (how depends on type),
 * then send refreshHandler a message whose obj is movieView.
 */
public class ImageOrder {
    public final int type;
    public final Object tag;
    public final String urlString;
    public final View movieView;
    public final Handler refreshHandler;

    public ImageOrder(int type, Object tag, String urlString, View movieView, Handler refreshHandler) {
        this.type = type;
        this.tag = tag;
        this.urlString = urlString;
        this.movieView = movieView;
        this.refreshHandler = refreshHandler;
    }
}
