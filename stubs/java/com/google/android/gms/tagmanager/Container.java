package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for Tag Manager's Container (Tag Manager is served only inside play-services-analytics
 * 8.4.0, which cannot stand beside the chosen play-services-basement). It holds the values it was
 * loaded with and answers from them; a missing key gives the default ("", false, 0). Function-call
 * callbacks are taken and not kept: the stand-in has no tag rules that would fire them.
 */
public class Container {
    private final JSONObject mValues;
    private final long mLastRefreshTime;

    Container(JSONObject values, long lastRefreshTime) {
        mValues = values;
        mLastRefreshTime = lastRefreshTime;
    }

    public String getString(String key) {
        return mValues.optString(key, "");
    }

    public boolean getBoolean(String key) {
        return mValues.optBoolean(key, false);
    }

    public long getLong(String key) {
        return mValues.optLong(key, 0L);
    }

    /** Time (ms since the epoch) at which this container's values were loaded. */
    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    public void registerFunctionCallMacroCallback(String customMacroName, FunctionCallMacroCallback callback) {
    }

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String functionName, Map<String, Object> parameters);
    }
}
