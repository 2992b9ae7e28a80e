/*
 * Watches configuration changes and, when the orientation differs from the last one seen,
 * schedules a delayed broadcast that asks WidgetProvider to refresh. onStart records the starting
 * orientation and picks the delay. onConfigurationChanged compares each new orientation against
 * that record and updates it. It schedules a broadcast only when a boolean resource is true and a
 * slot is free. A static counter shared by every instance caps pending broadcasts at three:
 * reserveSlot increments it under the class lock, and the broadcaster decrements it under the same
 * lock after sending.
 */
package com.elrorix.android.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.elrorix.android.component.BaseService;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.ThreadHelper;

/** The background service taking care of orientation changes. */
public class WidgetConfigChangeService extends BaseService {

    /**
     * Count of pending delayed broadcasts across all instances; it is only read or changed while
     * holding the class lock, through the static synchronized reserveSlot or the runnables'
     * synchronized blocks.
     */
    private static int threadCount = 0;
    private int broadcastDelay;
    private int oldOrientation;

    /**
     * Handed to ThreadHelper.invokeLater; it sleeps broadcastDelay ms and then sends the refresh
     * broadcast. An interrupted sleep is swallowed, so the broadcast simply goes out early.
     */
    private final Runnable delayedBOWidgetBroadcaster = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(WidgetConfigChangeService.this.broadcastDelay);
            } catch (InterruptedException e) {
            }
            final Intent broadcastIntent = new Intent(
                    WidgetConfigChangeService.this, WidgetProvider.class);
            broadcastIntent
                    .setAction("elrorix.intent.action.widget");
            // KEY_REFRESH true makes WidgetProvider.onReceive call onUpdate rather than treat the
            // broadcast as a paging click.
            broadcastIntent.putExtra("KEY_REFRESH", true);
            WidgetConfigChangeService.this.sendBroadcast(broadcastIntent);
            // Releases the slot that reserveSlot took before scheduling, so a later rotation can
            // schedule again.
            synchronized (WidgetConfigChangeService.class) {
                WidgetConfigChangeService.threadCount--;
            }
        }
    };

    private final Runnable delayedSWidgetBroadcaster = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(WidgetConfigChangeService.this.broadcastDelay);
            } catch (InterruptedException e) {
            }
            final Intent broadcastIntent = new Intent(
                    WidgetConfigChangeService.this, ShowtimesWidgetProvider.class);
            broadcastIntent.setAction("ACTION_RESUME");
            broadcastIntent.putExtra("KEY_CONFIG",
                    true);
            WidgetConfigChangeService.this.sendBroadcast(broadcastIntent);
            synchronized (WidgetConfigChangeService.class) {
                WidgetConfigChangeService.threadCount--;
            }
        }
    };

    @Override
    public void onStart(Intent startIntent, int startId) {
        super.onStart(startIntent, startId);
        oldOrientation = getResources().getConfiguration().orientation;
        Properties.instance().identifyDevice(this);
        // Delay before the refresh broadcast: 3 seconds on tablets, 1.5 seconds otherwise.
        broadcastDelay = Properties.instance().isTabletUi() ? 3000 : 1500;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i("FlxWdgt",
                "WidgetConfigChangeService.onStart.onConfigurationChanged");
        if (newConfig.orientation != oldOrientation) {
            Logger.i("FlxWdgt",
                    "WidgetConfigChangeService.onStart.onConfigurationChanged "
                            + oldOrientation + "->" + newConfig.orientation);
            oldOrientation = newConfig.orientation;
            // reserveSlot is evaluated second, so a false resource never takes a slot.
            if (getResources().getBoolean(2131427337) && reserveSlot()) {
                ThreadHelper.invokeLater(delayedBOWidgetBroadcaster);
            }
        }
    }

    /**
     * Checks and increments in one locked step; with 3 pending it returns false and the rotation
     * is dropped, with 2 pending the count becomes 3 and it returns true.
     */
    private static synchronized boolean reserveSlot() {
        if (threadCount >= 3) {
            return false;
        }
        threadCount++;
        return true;
    }

}
