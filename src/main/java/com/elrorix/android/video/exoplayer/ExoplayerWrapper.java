package com.elrorix.android.video.exoplayer;

/**
 * The app's wrapper around an ExoPlayer instance; its listeners hear the player's events.
 */
public class ExoplayerWrapper {

    /** Player events. playbackState is one of the ExoPlayer.STATE_* values. */
    public interface PlaybackListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }
}
