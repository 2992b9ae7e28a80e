package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the old GooglePlusUtil (Google+ is in no served package): checks whether the
 * Google+ app is installed.
 */
public final class GooglePlusUtil {
    public static final int SUCCESS = 0;
    public static final int APP_MISSING = 1;

    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    private GooglePlusUtil() {
    }

    public static int checkGooglePlusApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLUS_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return APP_MISSING;
        }
    }

    /** A dialog telling why sharing through Google+ is not possible. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message = errorCode == APP_MISSING
                ? "The Google+ app is not installed."
                : "Google+ is not available (error " + errorCode + ").";
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
