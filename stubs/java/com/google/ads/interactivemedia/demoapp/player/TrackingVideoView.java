package com.google.ads.interactivemedia.demoapp.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old IMA sample app's TrackingVideoView (sample code, in no package): a VideoView
 * that, while tracking is on (an ad plays), reports start, pause, end and clicks to the
 * ad player callbacks. The page forwards the end and clicks to it.
 */
public class TrackingVideoView extends VideoView {
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private boolean mTracking;
    private boolean mPaused;

    public TrackingVideoView(Context context) {
        super(context);
    }

    public TrackingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableTracking() {
        mTracking = true;
        mPaused = false;
    }

    public void disableTracking() {
        mTracking = false;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    private List<VideoAdPlayer.VideoAdPlayerCallback> tracked() {
        return mTracking ? new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(mCallbacks)
                : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    }

    @Override
    public void start() {
        super.start();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : tracked()) {
            if (mPaused) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
        mPaused = false;
    }

    @Override
    public void pause() {
        super.pause();
        mPaused = true;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : tracked()) {
            callback.onPause();
        }
    }

    /** The tracked video has ended. */
    public void onCompletion() {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : tracked()) {
            callback.onEnded();
        }
    }

    /** The tracked video was clicked. */
    public void onClick() {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : tracked()) {
            callback.onClick();
        }
    }
}
