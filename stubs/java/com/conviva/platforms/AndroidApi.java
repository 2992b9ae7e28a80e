// Stand-in for Conviva LivePass 2.x's Android platform. It stores data in shared preferences,
// runs timers on the main looper and sends nothing over the network: every HTTP request reports
// failure to its callback.
package com.conviva.platforms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.conviva.utils.CallableWithParameters;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.Callable;

public class AndroidApi implements PlatformApi {

    private static final String TAG = "ConvivaLivePass";
    private static final String DATA_KEY = "localData";

    private final Context _context;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Gson _gson = new Gson();

    public AndroidApi(Context context) {
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return _context.getSharedPreferences("ConvivaLivePass", Context.MODE_PRIVATE);
    }

    @Override
    public String getDevice() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceVersion() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getDeviceType() {
        int size = _context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Mobile";
    }

    @Override
    public String getOS() {
        return "Android";
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getPlatform() {
        return "Android";
    }

    @Override
    public void consoleLog(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void consoleErr(String message) {
        Log.e(TAG, message);
    }

    @Override
    public double epochTimeMs() {
        return System.currentTimeMillis();
    }

    @Override
    public Callable<Void> createTimer(final Callable<Void> action, final int intervalMs, final String description) {
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Rescheduled first, so an action that cancels the timer removes this next run.
                _handler.postDelayed(this, intervalMs);
                try {
                    action.call();
                } catch (Exception e) {
                    consoleErr("ERROR: timer " + description + " failed: " + e);
                }
            }
        };
        _handler.postDelayed(tick, intervalMs);
        return new Callable<Void>() {
            @Override
            public Void call() {
                _handler.removeCallbacks(tick);
                return null;
            }
        };
    }

    @Override
    public void loadLocalData(CallableWithParameters.With2<Boolean, String> callback) {
        String data = prefs().getString(DATA_KEY, null);
        callback.exec(data != null, data);
    }

    @Override
    public void saveLocalData(String data, CallableWithParameters.With1<Boolean> callback) {
        boolean saved = prefs().edit().putString(DATA_KEY, data).commit();
        if (callback != null) {
            callback.exec(saved);
        }
    }

    @Override
    public Callable<Void> httpRequest(Boolean isPost, String url, String data, String contentType,
            CallableWithParameters.With2<Boolean, String> callback) {
        // Unlike the real LivePass Android platform, which sends the request over HTTP, this stub
        // sends nothing, calls the callback with false before httpRequest returns rather than
        // later, and returns a canceller that does nothing.
        consoleLog("no network in this build, not sent: " + url);
        if (callback != null) {
            callback.exec(false, "network disabled");
        }
        return new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        };
    }

    @Override
    public void jsonEncode(Object object, CallableWithParameters.With1<String> callback) {
        callback.exec(_gson.toJson(object));
    }

    @Override
    public Map<String, Object> jsonDecode(String json) {
        if (json == null) {
            return null;
        }
        try {
            return _gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
