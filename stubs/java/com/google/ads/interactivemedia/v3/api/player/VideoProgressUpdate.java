package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA SDK's VideoProgressUpdate: a player's position and duration in ms.
 */
public class VideoProgressUpdate {
    /** Reported while the duration is not known yet. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long mCurrentTimeMs;
    private final long mDurationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTimeMs = currentTimeMs;
        mDurationMs = durationMs;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [current=" + mCurrentTimeMs + ", duration=" + mDurationMs + "]";
    }
}
