// Stand-in for Conviva LivePass 2.x's settings (read by com.conviva.utils.Utils).
package com.conviva.utils;

import com.conviva.platforms.PlatformApi;

import java.util.Map;

public class Settings {

    public PlatformApi platformApi = null;
    public boolean enableLogging = false;
    public boolean enablePerformanceMeasurements = false;
    public String protocolVersion = "1";
    /** Where pings would go; empty until given, and the stand-in platform sends nothing anyway. */
    public String pingUrl = "";
    public String pingComponentName = "sdkandroid";
    /** How long Utils waits for the stored client id before using the default one. */
    public int loadDataTimeoutMs = 10000;

    /**
     * Applies the given values by field name; unknown names and values of the wrong type are
     * ignored. A null map changes nothing.
     */
    public void changeSettings(Map<String, Object> settings) {
        if (settings == null) {
            return;
        }
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if ("platformApi".equals(key) && v instanceof PlatformApi) {
                platformApi = (PlatformApi) v;
            } else if ("enableLogging".equals(key) && v instanceof Boolean) {
                enableLogging = (Boolean) v;
            } else if ("enablePerformanceMeasurements".equals(key) && v instanceof Boolean) {
                enablePerformanceMeasurements = (Boolean) v;
            } else if ("protocolVersion".equals(key) && v instanceof String) {
                protocolVersion = (String) v;
            } else if ("pingUrl".equals(key) && v instanceof String) {
                pingUrl = (String) v;
            } else if ("pingComponentName".equals(key) && v instanceof String) {
                pingComponentName = (String) v;
            } else if ("loadDataTimeoutMs".equals(key) && v instanceof Integer) {
                loadDataTimeoutMs = (Integer) v;
            }
        }
    }
}
