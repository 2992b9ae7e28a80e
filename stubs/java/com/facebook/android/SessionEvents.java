package com.facebook.android;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK samples' SessionEvents (sample code, in no SDK): the app reports
 * Facebook login and logout steps here. No listeners are registered, so the events are only logged.
 */
public final class SessionEvents {
    private static final String TAG = "SessionEvents";

    private SessionEvents() {
    }

    public static void onLoginSuccess() {
        Log.d(TAG, "login succeeded");
    }

    public static void onLoginError(String error) {
        Log.d(TAG, "login failed: " + error);
    }

    public static void onLogoutBegin() {
        Log.d(TAG, "logout begins");
    }

    public static void onLogoutFinish() {
        Log.d(TAG, "logout finished");
    }
}
