package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdsManagerLoadedEvent.
 */
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
