/*
 * Stand-in for HockeyApp's crash manager (HockeySDK). The crash-report service can't be had here
 * and the app holds only a placeholder app id, which the served SDK rejects at start. This one
 * logs the registration and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    public static void register(Context context, String appId, CrashManagerListener listener) {
        Log.i("HockeyApp", "crash reports for " + appId + " stay on the device"
                + (listener != null && listener.shouldAutoUploadCrashes() ? " (auto upload requested)" : ""));
    }
}
