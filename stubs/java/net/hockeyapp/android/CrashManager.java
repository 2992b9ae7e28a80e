/*
 * Stand-in for HockeyApp's crash manager (HockeySDK). The crash-report service can't be had here
 * and the app holds only a placeholder app id, which the served SDK rejects at start. This one
 * keeps the registration and the listener and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {
    private static String sAppId;
    private static CrashManagerListener sListener;

    public static void register(Context context, String appId, CrashManagerListener listener) {
        sAppId = appId;
        sListener = listener;
        Log.i("HockeyApp", "crash reports for " + appId + " stay on the device"
                + (listener != null && listener.shouldAutoUploadCrashes() ? " (auto upload requested)" : ""));
    }

    public static String getAppId() {
        return sAppId;
    }

    public static CrashManagerListener getListener() {
        return sListener;
    }
}
