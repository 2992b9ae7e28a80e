/*
 * Implements KeyValueStore over one private SharedPreferences file, opened through the application
 * context so the store does not hold on to an activity. Reads return the given default when the
 * key is absent, and each put writes one edit with apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's key-value store in its own shared preferences file. */
public class LocalStorage implements KeyValueStore {

    /**
     * Every instance opens this same file, so all instances see the same values.
     */
    static final String FILE = "fandango_local_storage";

    private final SharedPreferences prefs;

    public LocalStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the put already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
