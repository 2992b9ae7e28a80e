// Stand-in for the old Optimizely Android SDK's app version lookup (see com.optimizely.Build).
package com.optimizely.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.optimizely.Optimizely;

public class VersionResolver {

    private final Optimizely optimizely;

    public VersionResolver(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** "versionName (versionCode)" of the app, or null when it cannot be read. */
    public String getAppVersion() {
        Context context = optimizely.getCurrentContext();
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
