package com.google.ads.interactivemedia.api.player;

/**
 * Stand-in for the old IMA SDK's VideoAdPlayer (the old API is served nowhere): the app's player
 * that plays an ad from its url, and the callbacks through which it reports the ad's playback.
 */
public interface VideoAdPlayer {
    void playAd(String url);

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onClick();
    }
}
