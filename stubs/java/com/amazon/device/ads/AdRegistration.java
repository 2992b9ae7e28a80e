package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdRegistration (the SDK is served nowhere): no ad server
 * is contacted, so the app key and logging flag are taken and not kept.
 */
public final class AdRegistration {

    private AdRegistration() {
    }

    public static void setAppKey(String appKey) {
    }

    public static void enableLogging(boolean enable) {
    }
}
