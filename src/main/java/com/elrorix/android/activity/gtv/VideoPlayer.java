/*
 * Full-screen player activity. onCreate reads the URL and the landscape flag from the intent
 * extras and hands the URL to a VideoView, which calls back into onPrepared to start playback,
 * onCompletion to close the activity, and onError. onPause records the position and pauses, and
 * onWindowFocusChanged restarts from that position once the window has focus again.
 */
package com.elrorix.android.activity.gtv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.VersionedViewHelper;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;

/**
 * Plays the video at the given URL, optionally in landscape orientation.
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final String KEY_LANDSCAPE = "KEY_LANDSCAPE";
    public static final String KEY_URL = "KEY_URL";

    private VideoView videoView;
    /**
     * False when the extra is absent, and then no orientation is requested.
     */
    private boolean isLandscape;
    private String path;
    private ProgressBar throbber;
    /**
     * Playback position in milliseconds saved by onPause; 0 means there is nothing to restore.
     */
    private int currPosition;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isLandscape = extras.getBoolean(KEY_LANDSCAPE);
            path = extras.getString(KEY_URL);
            Logger.d("FlxMain", "VideoPlayer.onCreate path:" + path);
        }

        if (isLandscape) {
            // Before Gingerbread only the fixed landscape constant is used, because sensor
            // landscape, which also allows reversed landscape, is a Gingerbread-level value.
            if (ElrorixApplication.getAndroidBuildInt() < Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        }
        VersionedViewHelper.hideSystemNavigation(this);

        setContentView(R.layout.videoplayer);
        videoView = (VideoView) findViewById(R.id.surface_view);
        throbber = (ProgressBar) findViewById(R.id.throbber);
        videoView.setVideoPath(path);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.requestFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && videoView.isPlaying()) {
            VersionedViewHelper.hideSystemNavigation(this);
        }
        try {
            // resume playback paused in onPause() once the window regains focus
            if (hasFocus && !videoView.isPlaying() && currPosition > 0) {
                videoView.start();
                // seek back to the saved position if playback restarted earlier
                if (videoView.getCurrentPosition() < currPosition) {
                    // Example: paused at 90000 ms and restarted from 0, the seek jumps to 90000
                    // and the saved value is reset to 0. If playback has already resumed at or
                    // past that point, the value is kept.
                    videoView.seekTo(currPosition);
                    currPosition = 0;
                }
            }
        } catch (Exception e) {
            Logger.e("FlxMain", "VideoPlayer.onWindowFocusChanged exception", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved only while playing, so pausing an already paused video keeps the
        // earlier value.
        if (videoView.isPlaying()) {
            currPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        throbber.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
