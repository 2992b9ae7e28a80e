package com.google.ads.interactivemedia.api;

/**
 * Stand-in for the old IMA SDK's AdsManager (the old API is served nowhere): the ad events that
 * an app's event listener hears. The stand-ins play no ads, so the only event an app gets is the
 * request to resume its content.
 */
public interface AdsManager {

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, CLICK
    }

    class AdEvent {
        private final AdEventType mType;

        public AdEvent(AdEventType type) {
            mType = type;
        }

        public AdEventType getEventType() {
            return mType;
        }
    }
}
