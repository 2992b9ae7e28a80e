// Stand-in for Firebase Crashlytics (the served SDK needs play-services-basement 18, which cannot stand beside the
// 15.0.1 the main version uses; crash reporting is not rebuilt): recorded exceptions go to the log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recorded", throwable);
    }
}
