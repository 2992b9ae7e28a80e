// Stand-in for the old Optimizely Android SDK's install check (see com.optimizely.Build): with no
// server to ask, it checks locally that the project id is a number and that the app has the
// permissions the SDK needs, and logs what is wrong.
package com.optimizely.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.optimizely.Optimizely;

public final class OptimizelySDKVerifier {

    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" };

    private OptimizelySDKVerifier() {
    }

    /** True when nothing is wrong. */
    public static boolean verifySDKInstallation(String projectId, String sdkVersion, Optimizely optimizely) {
        boolean ok = true;
        if (projectId == null || !projectId.matches("\\d+")) {
            optimizely.verboseLog(true, "SDK Verifier", "Project id \"%s\" is not a number", projectId);
            ok = false;
        }
        Context context = optimizely.getCurrentContext();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context != null && context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                optimizely.verboseLog(true, "SDK Verifier", "Permission %s is missing", permission);
                ok = false;
            }
        }
        optimizely.verboseLog("SDK Verifier", "SDK %s install %s", sdkVersion, ok ? "verified" : "has problems");
        return ok;
    }
}
