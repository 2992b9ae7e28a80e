// Stand-in for the old Optimizely Android SDK's audience dimensions (see com.optimizely.Build):
// gives the check for one dimension of an audience condition.
package com.optimizely.Audiences;

import android.content.Context;
import android.content.pm.PackageManager;

import com.optimizely.Optimizely;

import java.util.Locale;

public class DimensionsEvaluatorFactory {

    /** Whether the device matches the condition's value. */
    public interface DimensionEvaluator {
        boolean evaluate(String value);
    }

    private final Optimizely optimizely;

    public DimensionsEvaluatorFactory(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * Known dimensions: "language" (ISO code), "minSdk" (API level at least the value),
     * "appVersion" (version name) and "deviceModel". Null for any other.
     */
    public DimensionEvaluator evaluatorFor(String dimension) {
        if ("language".equals(dimension)) {
            return new DimensionEvaluator() {
                public boolean evaluate(String value) {
                    return Locale.getDefault().getLanguage().equalsIgnoreCase(value);
                }
            };
        } else if ("minSdk".equals(dimension)) {
            return new DimensionEvaluator() {
                public boolean evaluate(String value) {
                    try {
                        return android.os.Build.VERSION.SDK_INT >= Integer.parseInt(value.trim());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            };
        } else if ("appVersion".equals(dimension)) {
            return new DimensionEvaluator() {
                public boolean evaluate(String value) {
                    Context context = optimizely.getCurrentContext();
                    try {
                        return context != null && value.equals(
                                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                }
            };
        } else if ("deviceModel".equals(dimension)) {
            return new DimensionEvaluator() {
                public boolean evaluate(String value) {
                    return android.os.Build.MODEL.equalsIgnoreCase(value);
                }
            };
        }
        return null;
    }
}
