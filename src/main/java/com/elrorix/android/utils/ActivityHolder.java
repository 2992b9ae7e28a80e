package com.elrorix.android.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the top-level activities by level. Each registration gets a new, higher level, so the
 * activity registered last is the top one.
 */
public class ActivityHolder {

    private static final ActivityHolder INSTANCE = new ActivityHolder();

    private final TreeMap<Integer, Activity> activities = new TreeMap<Integer, Activity>();
    private int lastLevel;

    private ActivityHolder() {
    }

    public static ActivityHolder instance() {
        return INSTANCE;
    }

    /**
     * Registers the activity on top, dropping any earlier registration of it, and returns its
     * level for removeTopLevelActivity.
     */
    public synchronized int setTopLevelActivity(Activity activity) {
        Iterator<Map.Entry<Integer, Activity>> it = activities.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == activity) {
                it.remove();
            }
        }
        lastLevel++;
        activities.put(lastLevel, activity);
        return lastLevel;
    }

    public synchronized void removeTopLevelActivity(int level) {
        activities.remove(level);
    }

    /** The activity registered last that is still held, or null. */
    public synchronized Activity getTopLevelActivity() {
        return activities.isEmpty() ? null : activities.lastEntry().getValue();
    }

    public synchronized void clear() {
        activities.clear();
    }
}
