package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's ExoPlayer (ExoPlayer 1.x is not served; the app reads its playback
 * states): the states a player passes through.
 */
public interface ExoPlayer {
    /** No media is being prepared or played. */
    int STATE_IDLE = 1;
    /** The media is being prepared. */
    int STATE_PREPARING = 2;
    /** Playback cannot go on until more media is buffered. */
    int STATE_BUFFERING = 3;
    /** Playback can go on (and does while play-when-ready is set). */
    int STATE_READY = 4;
    /** The end of the media was reached. */
    int STATE_ENDED = 5;
}
