package com.elrorix.android.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.IOException;
import java.net.URL;

import net.elrorix.android.util.HttpImageHelper;

/**
 * Fetches images off the UI thread. The handler gets a message with what 0 and the Bitmap as obj,
 * which is null when the fetch or the decoding failed.
 */
public class ImageGetter {

    private static final ImageGetter INSTANCE = new ImageGetter();

    private ImageGetter() {
    }

    public static ImageGetter instance() {
        return INSTANCE;
    }

    public void get(final String imageUrl, final Handler handler) {
        WorkerThreads.instance().invokeLater(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = HttpImageHelper.fetchImage(new URL(imageUrl));
                } catch (IOException e) {
                    Logger.w("FlxMain", "ImageGetter.get failed " + imageUrl, e);
                }
                handler.sendMessage(handler.obtainMessage(0, bitmap));
            }
        });
    }
}
