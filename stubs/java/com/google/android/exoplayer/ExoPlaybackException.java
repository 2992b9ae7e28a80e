package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's ExoPlaybackException: playback failed; the cause says why.
 */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
