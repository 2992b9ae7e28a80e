/*
 * Settings are stored under keys equal to each Pref constant's name, and each constant's argument
 * is the value used when that key was never written. The typed getters parse the cached string on
 * every call, and the typed setters store String.valueOf the value, so a boolean, int or long pref
 * only reads correctly if its string parses. The named accessors at the end each just pick one
 * Pref and one of these typed paths.
 */
package com.elrorix.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences are stored as strings in the "ElrorixPrefs" file and mirrored in an in-memory map
 * that is loaded once at construction.
 */
public class SharedPrefs {
    /**
     * Protected, so instances are created from this package, as SharedPrefs_Factory does.
     */
    protected SharedPrefs(Context context) {
        mContext = context;
        // populate a in-memory cache for getting shared prefs
        Pref[] allPrefs = Pref.values();
        // Sized to the number of constants. Each entry holds the stored string, or the constant's
        // default when the key is absent, which may be null.
        cache = new HashMap<>(allPrefs.length);
        for (Pref p : allPrefs) {
            cache.put(p.name(), readPref(p));
        }
    }

    //###############################
    //# Storage methods and members #
    //###############################

    private boolean getBooleanPref(Pref pref) {
        // Boolean.parseBoolean ignores case and returns false for null or any text other than
        // "true".
        return Boolean.parseBoolean(getStringPref(pref));
    }


    private int getIntPref(Pref pref) {
        // Throws NumberFormatException if the stored string is null or not a number, for example
        // text written through the public setStringPref. Numeric defaults such as "0" and "-1"
        // keep unwritten keys parseable.
        return Integer.parseInt(getStringPref(pref));
    }

    private long getLongPref(Pref pref) {
        return Long.parseLong(getStringPref(pref));
    }

    public String getStringPref(Pref pref) {
        // Reads only the in-memory map, so a change made to the preferences file by other code
        // after construction is not seen here.
        return cache.get(pref.name());
    }

    private void setBooleanPref(Pref pref, boolean value) {
        setStringPref(pref, String.valueOf(value));
    }

    private void setIntPref(Pref pref, int value) {
        setStringPref(pref, String.valueOf(value));
    }

    private void setLongPref(Pref pref, long value) {
        setStringPref(pref, String.valueOf(value));
    }

    public void setStringPref(Pref pref, String value) {
        // The map is updated first, so a getter called right after this returns the new value even
        // before the queued disk write finishes.
        cache.put(pref.name(), value);
        writePref(pref, value);
    }

    //###################################
    //# Preference values and accessors #
    //###################################

    private Context mContext;
    private final Map<String, String> cache;

    /**
     * Renaming a constant changes its storage key, which leaves earlier stored values unread. A
     * constant with a null default has no usable value for the typed getters until it has been
     * set.
     */
    public enum Pref {
        INSTALL_HASH(null),
        CUSTOM_VARS_VALUE_1("Anon"),
        PREFS_GOOGLE_ID(null),
        PREFS_GOOGLE_TOKEN(null),
        LAST_CRASH_OCCUR_TIME("0"),
        LAST_CRASH_REPORT_TIME("0"),
        LAST_CRASH_EMAIL_TIME("0"),
        CRASH_MESSAGE(null),
        MOVIES_WTS_SORT_TYPE("0"),
        MOVIES_RATED("0"),
        TRAILER_QUALITY_HD("true"),
        NOTIFICATIONS_ENABLED("true"),
        TICKETING_NOTIFICATIONS_ENABLED("true"),
        WTS_NOTIFICATIONS_SHOW_ENROLLMENT_DIALOG("true"),
        WTS_NOTIFICATIONS_CURRENT_ALARM_HOUR("-1"),
        FACEBOOK_MIGRATION("false"),
        HAS_REQUESTED_PUBLISH_PERMISSION("false"),
        SEARCH_QUERY(null),
        HAS_PURCHASED_TICKET("false"),
        HAS_USER_RATED_APP_POSITIVELY("false"),
        DFP_PREROLL_USE_SAMPLE_VAST_TAG("false"),
        KRUX_SEGMENTS(null);

        private final String defaultValue;

        Pref(String defValue) {
            this.defaultValue = defValue;
        }
    }

    private void writePref(Pref pref, String value) {
        writePref("ElrorixPrefs", pref.name(), value);
    }

    private String readPref(Pref pref) {
        return readPref("ElrorixPrefs", pref.name(), pref.defaultValue);
    }

    /**
     * Helper method to write a value to the given Shared Preferences file.
     *
     * @param filename shared preferences file name
     * @param key      to use in shared preferences
     * @param value    to write
     */
    private void writePref(String filename, String key, String value) {
        SharedPreferences preferences = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the preferences in memory at once and writes to disk in the background
        // without reporting errors. putString with a null value removes the key, so the next
        // SharedPrefs built reads the constant's default instead.
        editor.apply();
    }

    private String readPref(String filename, String key, String defaultValue) {
        SharedPreferences preferences = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is missing from the file.
        String value = preferences.getString(key, defaultValue);
        return value;
    }

    //############################
    //# Pref-specific accessors  #
    //############################

    public String getInstallHash() {
        // Null until set, since INSTALL_HASH has no default.
        return getStringPref(Pref.INSTALL_HASH);
    }

    public void setInstallHash(String hash) {
        setStringPref(Pref.INSTALL_HASH, hash);
    }

    public long getLastCrashOccurTime() {
        // Reads 0 until a time is stored, from the default "0".
        return getLongPref(Pref.LAST_CRASH_OCCUR_TIME);
    }

    public void setLastCrashOccurTime(long epoch) {
        setLongPref(Pref.LAST_CRASH_OCCUR_TIME, epoch);
    }

    public long getLastCrashReportTime() {
        return getLongPref(Pref.LAST_CRASH_REPORT_TIME);
    }

    public void setLastCrashReportTime(long epoch) {
        setLongPref(Pref.LAST_CRASH_REPORT_TIME, epoch);
    }

    public long getLastCrashEmailTime() {
        return getLongPref(Pref.LAST_CRASH_EMAIL_TIME);
    }

    public void setLastCrashEmailTime(long epoch) {
        setLongPref(Pref.LAST_CRASH_EMAIL_TIME, epoch);
    }

    public String getCrashMessage() {
        // Null until set, since CRASH_MESSAGE has no default.
        return getStringPref(Pref.CRASH_MESSAGE);
    }

    public void setCrashMessage(String crashMessageStr) {
        setStringPref(Pref.CRASH_MESSAGE, crashMessageStr);
    }

    public String getGoogleId() {
        return getStringPref(Pref.PREFS_GOOGLE_ID);
    }

    public void setGoogleId(String gid) {
        setStringPref(Pref.PREFS_GOOGLE_ID, gid);
    }

    public String getGoogleToken() {
        return getStringPref(Pref.PREFS_GOOGLE_TOKEN);
    }

    public void setGoogleToken(String t) {
        setStringPref(Pref.PREFS_GOOGLE_TOKEN, t);
    }

    public int getMoviesRatedSortType() {
        // Stored under the MOVIES_RATED key.
        return getIntPref(Pref.MOVIES_RATED);
    }

    public void setMoviesRatedSortType(int type) {
        // Example: 3 is stored as "3" and read back through Integer.parseInt as 3.
        setIntPref(Pref.MOVIES_RATED, type);
    }

    public boolean getTrailerQualityHd() {
        // With nothing stored, this reads the default "true" and returns true.
        return getBooleanPref(Pref.TRAILER_QUALITY_HD);
    }

    public void setTrailerQualityHd(boolean isHd) {
        setBooleanPref(Pref.TRAILER_QUALITY_HD, isHd);
    }

    public boolean getTicketingNotificationsEnabled() {
        return getBooleanPref(Pref.TICKETING_NOTIFICATIONS_ENABLED);
    }

    public void setTicketingNotificationsEnabled(boolean enabled) {
        setBooleanPref(Pref.TICKETING_NOTIFICATIONS_ENABLED, enabled);
    }

    public boolean getWtsNotificationsEnabled() {
        // Backed by the NOTIFICATIONS_ENABLED key, whose default is "true".
        return getBooleanPref(Pref.NOTIFICATIONS_ENABLED);
    }

    public void setWtsNotificationsEnabled(boolean enabled) {
        setBooleanPref(Pref.NOTIFICATIONS_ENABLED, enabled);
    }

    public boolean getFacebookMigration() {
        return getBooleanPref(Pref.FACEBOOK_MIGRATION);
    }

    public void setFacebookMigration(boolean performing) {
        setBooleanPref(Pref.FACEBOOK_MIGRATION, performing);
    }

    public boolean getHasRequestedPublishPermission() {
        return getBooleanPref(Pref.HAS_REQUESTED_PUBLISH_PERMISSION);
    }

    public void setHasRequestedPublishPermission(boolean requested) {
        setBooleanPref(Pref.HAS_REQUESTED_PUBLISH_PERMISSION, requested);
    }

    public String getSearchQuery() {
        // Null until a query is saved, since SEARCH_QUERY has no default.
        return getStringPref(Pref.SEARCH_QUERY);
    }

    public void setSearchQuery(String query) {
        setStringPref(Pref.SEARCH_QUERY, query);
    }

    public boolean getHasPurchasedTicket() {
        return getBooleanPref(Pref.HAS_PURCHASED_TICKET);
    }

    public void setHasPurchasedTicket(boolean bought) {
        setBooleanPref(Pref.HAS_PURCHASED_TICKET, bought);
    }

    public boolean getHasUserRatedAppPositively() {
        return getBooleanPref(Pref.HAS_USER_RATED_APP_POSITIVELY);
    }

    public void setHasUserRatedAppPositively(boolean rated) {
        setBooleanPref(Pref.HAS_USER_RATED_APP_POSITIVELY, rated);
    }

    public boolean getUseSampleVastTag() {
        return getBooleanPref(Pref.DFP_PREROLL_USE_SAMPLE_VAST_TAG);
    }

    public void setUseSampleVastTag(boolean yesOrNo) {
        setBooleanPref(Pref.DFP_PREROLL_USE_SAMPLE_VAST_TAG, yesOrNo);
    }

    public String getKruxSegments() {
        // Null until set, since KRUX_SEGMENTS has no default.
        return getStringPref(Pref.KRUX_SEGMENTS);
    }

    public void setKruxSegments(String kruxSegments) {
        setStringPref(Pref.KRUX_SEGMENTS, kruxSegments);
    }

}
