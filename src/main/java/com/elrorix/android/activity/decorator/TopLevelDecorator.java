package com.elrorix.android.activity.decorator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.utils.ActivityHolder;
import com.elrorix.android.utils.Logger;

/**
 * Keeps the app-wide screen state that every decorated screen shares: how many screens are alive
 * (BootstrapActivity resets per-launch state only when none is), and a resume counter that lets a
 * background task tell whether its screen was resumed again since it was scheduled. It runs the
 * startup tasks of a launch: the pre-activity tasks when the first screen is created, the
 * post-activity tasks once it is shown. A screen started as a top-level destination (extra
 * FlxTopLevel) is finished when the side menu announces another top-level screen (local broadcast
 * net.elrorix.android.intent.action.FINISH); from then on it is "stopping". The screen is held
 * in ActivityHolder as the top-level activity from its creation and each resume to its destruction.
 */
public class TopLevelDecorator extends ActivityDecorator {

    private static final String ACTION_FINISH = "net.elrorix.android.intent.action.FINISH";

    private static int instanceCount;
    private static int resumeCtr;

    private volatile boolean isPausing;
    private volatile boolean isStopping;
    private BroadcastReceiver finishReceiver;
    private int level;

    public TopLevelDecorator(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        instanceCount++;
        Logger.d("FlxMain", activity.getClass().getSimpleName() + ".onCreate instances:" + instanceCount);
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("FlxTopLevel", false)) {
            finishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    isStopping = true;
                    activity.finish();
                }
            };
            LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        }
        StartupTaskManager.instance().runPreActivityTasks(activity);
        level = ActivityHolder.instance().setTopLevelActivity(activity);
    }

    @Override
    public void onResume() {
        level = ActivityHolder.instance().setTopLevelActivity(activity);
        incrementResumeCtr();
        isPausing = false;
    }

    @Override
    public void onPostResume() {
        StartupTaskManager.instance().runPostActivityTasks(activity);
    }

    @Override
    public void onPause() {
        isPausing = true;
    }

    @Override
    public void onDestroy() {
        instanceCount--;
        ActivityHolder.instance().removeTopLevelActivity(level);
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * True from onPause until the next onResume.
     */
    public boolean isPausing() {
        return isPausing;
    }

    /**
     * True once the screen was told to finish because another top-level screen replaces it.
     */
    public boolean isStopping() {
        return isStopping;
    }

    /**
     * @return the number of decorated screens created and not yet destroyed
     */
    public static int getInstanceCount() {
        return instanceCount;
    }

    public static int getResumeCtr() {
        return resumeCtr;
    }

    public static void incrementResumeCtr() {
        resumeCtr++;
    }
}
