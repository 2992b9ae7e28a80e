package com.elrorix.android.activity.decorator;

import android.app.Activity;

/**
 * One piece of shared screen behaviour. The hosting activity forwards its lifecycle callbacks to
 * each decorator after the platform callback has run; a decorator overrides only the ones it needs.
 */
public abstract class ActivityDecorator {

    protected final Activity activity;

    public ActivityDecorator(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {}

    public void onPostCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPostResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}
}
