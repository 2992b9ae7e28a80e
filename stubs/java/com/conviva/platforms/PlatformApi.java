// Stand-in for Conviva LivePass 2.x's platform interface: what com.conviva.utils.Utils needs from
// the device (identity, logging, time, timers, storage, HTTP and JSON).
package com.conviva.platforms;

import com.conviva.utils.CallableWithParameters;

import java.util.Map;
import java.util.concurrent.Callable;

public interface PlatformApi {
    String getDevice();

    String getDeviceVersion();

    String getDeviceType();

    String getOS();

    String getOSVersion();

    String getPlatform();

    void consoleLog(String message);

    void consoleErr(String message);

    double epochTimeMs();

    /** Runs action every intervalMs; the returned callable cancels the timer. */
    Callable<Void> createTimer(Callable<Void> action, int intervalMs, String description);

    /** Calls back with (true, data) or (false, null) when nothing is stored. */
    void loadLocalData(CallableWithParameters.With2<Boolean, String> callback);

    void saveLocalData(String data, CallableWithParameters.With1<Boolean> callback);

    /** The returned callable cancels the request. */
    Callable<Void> httpRequest(Boolean isPost, String url, String data, String contentType,
            CallableWithParameters.With2<Boolean, String> callback);

    void jsonEncode(Object object, CallableWithParameters.With1<String> callback);

    /** Null when json is null or not a JSON object. */
    Map<String, Object> jsonDecode(String json);
}
