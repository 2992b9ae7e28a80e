/*
 * Fans each activity lifecycle step out to every decorator in a single list, one loop per
 * callback; the decorated activities call these after their platform callbacks.
 */
package com.elrorix.android.activity.decorator;

import java.util.ArrayList;
import java.util.List;

/**
 * The decorators of one activity, called in the order they were added.
 */
public class ActivityDecoration {

    /**
     * The same decorator added twice is called twice per step; an empty list makes every callback
     * a no-op.
     */
    private final List<ActivityDecorator> decorators = new ArrayList<ActivityDecorator>();

    public void addDecorator(ActivityDecorator decorator) {
        decorators.add(decorator);
    }

    public void removeDecorator(ActivityDecorator decorator) {
        // Removes only the first occurrence, matched by equals.
        decorators.remove(decorator);
    }

    public void onCreate() {
        // A decorator must not add or remove decorators inside a callback, or the list's for-each
        // iterator throws ConcurrentModificationException.
        for (ActivityDecorator decorator : decorators) {
            decorator.onCreate();
        }
    }

    public void onPostCreate() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onPostCreate();
        }
    }

    public void onStart() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onStart();
        }
    }

    public void onResume() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onResume();
        }
    }

    public void onPostResume() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onPostResume();
        }
    }

    public void onPause() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onPause();
        }
    }

    public void onStop() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onStop();
        }
    }

    public void onDestroy() {
        for (ActivityDecorator decorator : decorators) {
            decorator.onDestroy();
        }
    }
}
