package com.elrorix.android.activity.decorator;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer that lives as long as its activity: a TimerTask runs on the timer's own thread, a
 * Handler.Callback on the main thread. Every task still scheduled is dropped by cancelTimer and
 * when the activity is destroyed.
 */
public class TimerDecorator extends ActivityDecorator {

    private Timer timer;

    public TimerDecorator(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        getTimer();
    }

    @Override
    public void onDestroy() {
        cancelTimer();
    }

    public synchronized void scheduleTask(TimerTask task, long delay) {
        getTimer().schedule(task, delay);
    }

    public synchronized void scheduleTask(TimerTask task, long delay, long period) {
        getTimer().schedule(task, delay, period);
    }

    public void scheduleTask(Handler.Callback callback, long delay) {
        scheduleTask(toTask(callback), delay);
    }

    public void scheduleTask(Handler.Callback callback, long delay, long period) {
        scheduleTask(toTask(callback), delay, period);
    }

    /**
     * Each run of the task posts one message to the callback on the main thread.
     */
    private static TimerTask toTask(Handler.Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        return new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * Drops every scheduled task. A later scheduleTask starts a new timer.
     */
    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized Timer getTimer() {
        if (timer == null) {
            timer = new Timer(activity.getClass().getSimpleName() + "Timer", true);
        }
        return timer;
    }
}
