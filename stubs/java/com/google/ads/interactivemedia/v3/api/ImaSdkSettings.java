package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's ImaSdkSettings (the defaults are all the app uses).
 */
public class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
