package net.elrorix.android.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrorix.android.utils.ImageGetter;

import net.elrorix.android.ads.model.ElrorixAd;
import net.elrorix.android.model.ImageOrder;

/**
 * Loads ad images: the bitmap is stored on the order's ad (its tag), then the order's handler gets
 * a message whose obj is the order's view.
 */
public class ImageManager {

    private static final ImageManager INSTANCE = new ImageManager();

    private ImageManager() {}

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public void enqueImage(final ImageOrder order) {
        ImageGetter.instance().get(order.urlString, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (order.tag instanceof ElrorixAd) {
                    ((ElrorixAd) order.tag).bitmap = bitmap;
                }
                if (bitmap != null && order.refreshHandler != null && order.movieView != null) {
                    order.refreshHandler.sendMessage(Message.obtain(order.refreshHandler, 0, order.movieView));
                }
            }
        });
    }
}
