// Stand-in for the old Optimizely Android SDK's storage factory (see com.optimizely.Build).
package com.optimizely.Core;

import android.content.Context;

import com.optimizely.Optimizely;

public final class OptimizelyStorageFactory {

    private static OptimizelyStorage sharedPreferenceInstance;

    private OptimizelyStorageFactory() {
    }

    /**
     * The one storage of the process, bound to the context Optimizely was started with.
     *
     * @throws IllegalStateException before Optimizely has a context
     */
    public static synchronized OptimizelyStorage getSharedPreferenceInstance(Optimizely optimizely) {
        if (sharedPreferenceInstance == null) {
            Context context = optimizely.getCurrentContext();
            if (context == null) {
                throw new IllegalStateException("Optimizely storage used before start");
            }
            sharedPreferenceInstance = new OptimizelyStorage(
                    context.getSharedPreferences("OptimizelyStorage", Context.MODE_PRIVATE));
        }
        return sharedPreferenceInstance;
    }
}
