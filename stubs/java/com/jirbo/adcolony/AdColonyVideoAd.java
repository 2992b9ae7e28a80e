package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdColony SDK's AdColonyVideoAd (the SDK is served nowhere; the ad service can't
 * be had): there is never an ad to play, so show() tells the listener at once, on the main thread,
 * that the ad is over, without a start.
 */
public class AdColonyVideoAd {

    public void show(final AdColonyVideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyVideoFinished();
            }
        });
    }
}
