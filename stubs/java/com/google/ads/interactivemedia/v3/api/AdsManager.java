package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdsManager: plays loaded ads (the stand-in loader never loads any).
 */
public interface AdsManager {
    void addAdEventListener(AdEvent.AdEventListener listener);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void init();

    void start();

    void destroy();
}
