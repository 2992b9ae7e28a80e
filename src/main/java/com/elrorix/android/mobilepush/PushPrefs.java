/*
 * Persists mobile push state in one private SharedPreferences file named "mobilepush": a
 * registration flag, last update time, current token, four stored hash values, GTM channels and
 * opt-outs. Every getter reads the file afresh and supplies a default (false, 0, null or a new
 * empty set). Every setter writes a single key with apply(), which updates memory at once and
 * writes to disk in the background.
 */
package com.elrorix.android.mobilepush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushPrefs {

    /**
     * Held for the object's lifetime; passing an application context avoids keeping an activity
     * alive.
     */
    private Context mContext;

    public PushPrefs(Context context) {
        mContext = context;
    }

    private SharedPreferences getPref() {
        return mContext.getSharedPreferences("mobilepush", Context.MODE_PRIVATE);
    }

    public boolean getHasRegistered() {
        return getPref().getBoolean("has_registered", false);
    }

    /**
     * Only ever sets true; nothing here clears the flag.
     */
    public void setHasRegistered() {
        getPref().edit().putBoolean("has_registered", true).apply();
    }

    public long getLastUpdate() {
        return getPref().getLong("last_update_time", 0);
    }

    public void setLastUpdate(long time) {
        getPref().edit().putLong("last_update_time", time).apply();
    }

    public String getCurrentToken() {
        return getPref().getString("token", null);
    }

    public void setCurrentToken(String token) {
        getPref().edit().putString("token", token).apply();
    }

    /**
     * The default of 0 cannot be told apart from a stored hash that happens to be 0.
     */
    public int getMainValuesHash() {
        return getPref().getInt("main_values_hash", 0);
    }

    public void setMainValuesHash(int hash) {
        getPref().edit().putInt("main_values_hash", hash).apply();
    }

    public int getLocationValuesHash() {
        return getPref().getInt("loc_values_hash", 0);
    }

    public void setLocationValuesHash(int hash) {
        getPref().edit().putInt("loc_values_hash", hash).apply();
    }

    public int getTargetingValuesHash() {
        return getPref().getInt("target_values_hash", 0);
    }

    public void setTargetingValuesHash(int hash) {
        getPref().edit().putInt("target_values_hash", hash).apply();
    }

    public int getStateValuesHash() {
        return getPref().getInt("state_values_hash", 0);
    }

    public void setStateValuesHash(int hash) {
        getPref().edit().putInt("state_values_hash", hash).apply();
    }

    /**
     * The returned set may be the preferences' own instance; copy it before changing it, then
     * store the copy through the setter.
     */
    public Set<String> getGtmChannels() {
        return getPref().getStringSet("gtm_channels", new HashSet<String>());
    }

    public void setGtmChannels(Set<String> channels) {
        getPref().edit().putStringSet("gtm_channels", channels).apply();
    }

    public Set<String> getOptOuts() {
        return getPref().getStringSet("opt_outs", new HashSet<String>());
    }

    public void setOptOuts(Set<String> optOuts) {
        getPref().edit().putStringSet("opt_outs", optOuts).apply();
    }
}
