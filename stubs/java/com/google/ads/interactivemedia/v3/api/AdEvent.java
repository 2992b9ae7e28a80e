package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdEvent: a step in playing the ads (the stand-in never plays any).
 */
public interface AdEvent {
    AdEventType getType();

    /** The ad concerned, or null for events about all ads. */
    Ad getAd();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        ALL_ADS_COMPLETED, CLICKED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOADED, RESUMED,
        SKIPPED, STARTED
    }
}
