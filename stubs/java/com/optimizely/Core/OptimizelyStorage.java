// Stand-in for the old Optimizely Android SDK's key-value storage (see com.optimizely.Build):
// string values kept in shared preferences.
package com.optimizely.Core;

import android.content.SharedPreferences;

public class OptimizelyStorage {

    private final SharedPreferences prefs;

    OptimizelyStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
