package com.transpera.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Transpera video ad SDK (served nowhere; the ad service can't be had): no ad
 * server is reached, so every download reports status 204 (no ad) to its listener on the main
 * thread, and nothing is ever shown.
 */
public final class TransperaAd {
    /** The status a download reports when no ad is available. */
    public static final int STATUS_NO_AD = 204;

    public enum Placement {
        Default
    }

    public interface Listener {
        void onAdDownloaded(int status);
    }

    private TransperaAd() {
    }

    public static void Initialize(Context context, ContextualInfo info) {
    }

    public static void UpdateUserInfo(UserInfo info) {
    }

    public static void DownloadAd(Activity activity, final Listener listener, Placement placement) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDownloaded(STATUS_NO_AD);
            }
        });
    }

    /** There is never a downloaded ad to show. */
    public static void ShowAd(Activity activity, int requestCode) {
    }
}
