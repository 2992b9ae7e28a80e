package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tag Manager's Container (Tag Manager is served only inside play-services-analytics
 * 8.4.0, which cannot stand beside the chosen play-services-basement). It holds the values it was
 * loaded with and answers from them; a missing key gives the default ("", false, 0). Function-call
 * callbacks are kept by name; the stand-in has no tag rules that would fire them.
 */
public class Container {
    private final String mContainerId;
    private final JSONObject mValues;
    private final long mLastRefreshTime;
    private final Map<String, FunctionCallMacroCallback> mMacroCallbacks = new HashMap<String, FunctionCallMacroCallback>();
    private final Map<String, FunctionCallTagCallback> mTagCallbacks = new HashMap<String, FunctionCallTagCallback>();

    Container(String containerId, JSONObject values, long lastRefreshTime) {
        mContainerId = containerId;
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
        synchronized (mMacroCallbacks) {
            mMacroCallbacks.put(customMacroName, callback);
        }
    }

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
        synchronized (mTagCallbacks) {
            mTagCallbacks.put(customTagName, callback);
        }
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String functionName, Map<String, Object> parameters);
    }
}
