/*
 * Extends VideoView so that pausing and starting notify one optional PlayPauseListener, with a
 * switch that can silence those notifications.
 */
package com.elrorix.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * our own videoview class which provides a callback on pause/play
 */
public class ElrorixVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPause();
        void onPlay();
    }

    private PlayPauseListener mListener;
    /**
     * While false, pause and start still work, but neither listener callback fires.
     */
    private boolean canShowPauseIcon = true;

    public ElrorixVideoView(Context context) {
        super(context);
    }

    public ElrorixVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElrorixVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void pause() {
        // The listener hears of a pause only after super.pause() has run, and only if the view
        // then reports it is not playing.
        super.pause();
        if (mListener != null && canShowPauseIcon && !isPlaying()) {
            mListener.onPause();
        }
    }

    @Override
    public void start() {
        // onPlay fires only when isPlaying() is true right after super.start().
        super.start();
        if (mListener != null && canShowPauseIcon && isPlaying()) {
            mListener.onPlay();
        }
    }

    public void canShowPause(boolean bool) {
        canShowPauseIcon = bool;
    }
}
