/*
 * Wraps VideoView so the ad player callbacks hear its playback. start() reports onPlay on a first
 * start and onResume after pause(), and a repeated start reports nothing. Completion or error
 * clears the started and paused flags before onEnded or onError is reported. The outside error
 * listener runs last and decides the error's result. setVideoPath and stopPlayback reset both
 * flags.
 */
package com.google.ads.interactivemedia.v3.samples.demoapp.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IMA sample app's TrackingVideoView (sample code, in no package): a VideoView
 * that reports its playback to the ad player callbacks (play, pause, resume, end, error) and tells
 * its CompleteCallback when a video ends.
 */
public class TrackingVideoView extends VideoView {
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private CompleteCallback mCompleteCallback;
    private MediaPlayer.OnErrorListener mErrorListener;
    /** Whether playback of the current video has started, so a later start() is a resume. */
    private boolean mStarted;
    private boolean mPaused;

    public TrackingVideoView(Context context) {
        super(context);
        init();
    }

    public TrackingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mStarted = false;
                mPaused = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : snapshot()) {
                    callback.onEnded();
                }
                if (mCompleteCallback != null) {
                    mCompleteCallback.onComplete();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mStarted = false;
                mPaused = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : snapshot()) {
                    callback.onError();
                }
                return mErrorListener != null && mErrorListener.onError(mp, what, extra);
            }
        });
    }

    private List<VideoAdPlayer.VideoAdPlayerCallback> snapshot() {
        return new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(mCallbacks);
    }

    public void setCompleteCallback(CompleteCallback callback) {
        mCompleteCallback = callback;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The listener is called after the ad player callbacks have been told about the error. */
    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        mStarted = false;
        mPaused = false;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        super.start();
        if (mStarted && !mPaused) {
            return;
        }
        boolean resumed = mPaused;
        mStarted = true;
        mPaused = false;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : snapshot()) {
            if (resumed) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mStarted && !mPaused) {
            mPaused = true;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : snapshot()) {
                callback.onPause();
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        mStarted = false;
        mPaused = false;
    }

    public interface CompleteCallback {
        void onComplete();
    }
}
