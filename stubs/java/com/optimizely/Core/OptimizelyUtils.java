// Stand-in for the old Optimizely Android SDK's helpers (see com.optimizely.Build).
package com.optimizely.Core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.optimizely.Optimizely;
import com.optimizely.utils.VersionResolver;

import java.nio.charset.Charset;
import java.util.UUID;

public final class OptimizelyUtils {

    /** Storage key of the app version in which an Optimizely crash happened. */
    public static final String CRASHED_APP_VERSION_KEY = "crashedAppVersion";

    private OptimizelyUtils() {
    }

    /**
     * A release (not debuggable) build counts as installed from an app store. With no context the
     * app is taken to be one, so store-only restrictions stay on.
     */
    public static boolean isAppStoreApp(Context context) {
        if (context == null) {
            return true;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /** True when Optimizely crashed before in this same app version. */
    public static boolean isDisabled(Optimizely optimizely, VersionResolver versionResolver) {
        String crashed = OptimizelyStorageFactory.getSharedPreferenceInstance(optimizely).getString(CRASHED_APP_VERSION_KEY);
        return crashed != null && crashed.equals(versionResolver.getAppVersion());
    }

    /** An id that stays the same for this device and system build. */
    public static String deviceId() {
        String source = android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL + "/" + android.os.Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(source.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
