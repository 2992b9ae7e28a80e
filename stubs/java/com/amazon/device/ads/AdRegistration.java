package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdRegistration (the SDK is served nowhere): keeps the
 * app key and logging flag; no ad server is contacted.
 */
public final class AdRegistration {
    private static String sAppKey;
    private static boolean sLoggingEnabled;

    private AdRegistration() {
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void enableLogging(boolean enable) {
        sLoggingEnabled = enable;
    }
}
