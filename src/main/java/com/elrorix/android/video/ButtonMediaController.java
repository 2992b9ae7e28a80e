/*
 * Maps remote, gamepad and keyboard keys to seeking and closing for a VideoView, on top of the
 * standard media controller. Key-down events go through handleKeyDown. Seek keys get their target
 * from getNewPos, which also pauses the view and posts a delayed message so playback resumes 800
 * ms after the most recent seek. Close keys notify the context if it implements OnFinishListener,
 * or else finish it if it is an Activity. Any key that is not handled falls back to the
 * superclass.
 */
package com.elrorix.android.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.elrorix.android.utils.ElrorixVideoView;
import com.elrorix.android.utils.Logger;

public class ButtonMediaController extends LegacyMediaController {
    private final VideoView videoView;
    
    /**
     * Implemented by a hosting context that wants to handle the close keys itself rather than be
     * finished.
     */
    public static interface OnFinishListener {
        public void onFinishInvoked();
    }
    
    public ButtonMediaController(Context context, VideoView videoView) {
        super(context);
        this.videoView = videoView;
    }
    
    /**
     * Handles seek and close keys on key down; other events go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("FlxMain", "ButtonMediaController.dispatchKeyEvent keyCode "+event.getKeyCode());
        // Only ACTION_DOWN events are tried here. Key-up events, and keys that handleKeyDown
        // declines, go to MediaController's own handling.
        return (event.getAction() == KeyEvent.ACTION_DOWN) &&
                handleKeyDown(event) ? true : super.dispatchKeyEvent(event);
    }

    private boolean handleKeyDown(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        Logger.d("FlxMain", "ButtonMediaController.handleKeyDown keyCode "+keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_BUTTON_R2:
                // fastForward
                videoView.seekTo(getNewPos(true));
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_BUTTON_L2:
                // rewind
                videoView.seekTo(getNewPos(false));
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_ESCAPE:
                Context context = videoView.getContext();
                // OnFinishListener is checked before Activity, so an Activity that implements the
                // listener is not finished directly.
                if (context instanceof OnFinishListener) {
                    ((OnFinishListener) context).onFinishInvoked();
                } else if (context instanceof Activity) {
                    ((Activity) context).finish();
                } else {
                    // Returning false sends the key on to super.dispatchKeyEvent.
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }
    
    private int getNewPos(boolean rightClick) {
        int curPos = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // up to a 1.5min jump, but no jumps that are less than 7.5s
        int jumpTo = Math.max(Math.min(duration / 100, 90 * 1000), (10 * 1000) - (5 * 500));
        int newPos = 0;
        sendFastForwardMessage(0, 800);

        // Forward seeks stop at duration - 1 and rewinds stop at 0. For example, curPos 115000
        // with a jump of 7500 in a 120000 video gives 122500, which is clamped to 119999.
        if (rightClick) {
            // fast forward
            newPos = ((curPos + jumpTo) < duration) ? (curPos + jumpTo) : (duration - 1);
        } else {
            // rewind
            newPos = ((curPos - jumpTo) > 0) ? (curPos - jumpTo) : 0;
        }
        return newPos;
    }

    private void sendFastForwardMessage(int what, long delayMillis) {
        if (videoView instanceof ElrorixVideoView) {
            ((ElrorixVideoView)videoView).canShowPause(false);
        }
        videoView.pause();
        // Removing any pending message first restarts the 800 ms delay, so repeated presses keep
        // the video paused until the last one has settled.
        fastForwardHandler.removeMessages(what);
        fastForwardHandler.sendEmptyMessageDelayed(what, delayMillis);
    }
    
    /**
     * Created with no Looper argument, so it runs on the thread that built the controller. It
     * restarts playback and lets an ElrorixVideoView show its pause state again.
     */
    private final Handler fastForwardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            videoView.start();
            if (videoView instanceof ElrorixVideoView) {
                ((ElrorixVideoView)videoView).canShowPause(true);
            }
        }
    };
}
