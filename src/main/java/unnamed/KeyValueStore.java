/*
 * Typed get and put by key. LocalStorage implements it over shared preferences, where a getter
 * returns its default for an absent key.
 */
package unnamed;

/** A store of named values. */
public interface KeyValueStore {

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);
}
