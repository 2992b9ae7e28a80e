// Stand-in for the old Optimizely Android SDK's view manager (see com.optimizely.Build): follows
// the foreground activity, describes its views to the editor and applies visual changes (text,
// visibility, alpha) that can be reverted.
package com.optimizely.View;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelyScreenshot;
import com.optimizely.Optimizely;

public class OptimizelyViews implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private final Optimizely optimizely;
    private final GoalHandler goalHandler;
    private final OptimizelyScreenshot screenshot;
    private final ActiveChangesStack changes;
    private Activity currentActivity;
    private int startedActivities;

    public OptimizelyViews(Application application, Optimizely optimizely, GoalHandler goalHandler,
            OptimizelyScreenshot screenshot, ActiveChangesStack changes) {
        this.application = application;
        this.optimizely = optimizely;
        this.goalHandler = goalHandler;
        this.screenshot = screenshot;
        this.changes = changes;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public ActiveChangesStack getActiveChanges() {
        return changes;
    }

    /** Stops following activities and reverts every change applied. */
    public void stop() {
        application.unregisterActivityLifecycleCallbacks(this);
        changes.revertAll();
    }

    /** The view of the foreground activity with the id name given by the id manager, or null. */
    public View findView(String idName) {
        int id = optimizely.getIdManager().idOf(idName);
        return currentActivity == null || id == -1 ? null : currentActivity.findViewById(id);
    }

    public JsonObject describe(View view, boolean withChildren) {
        JsonObject json = new JsonObject();
        json.addProperty("id", optimizely.getIdManager().nameOf(view.getId()));
        json.addProperty("class", view.getClass().getName());
        json.addProperty("x", view.getLeft());
        json.addProperty("y", view.getTop());
        json.addProperty("width", view.getWidth());
        json.addProperty("height", view.getHeight());
        json.addProperty("visibility", view.getVisibility());
        json.addProperty("alpha", view.getAlpha());
        if (view instanceof TextView) {
            json.addProperty("text", String.valueOf(((TextView) view).getText()));
        }
        if (withChildren && view instanceof ViewGroup) {
            JsonArray children = new JsonArray();
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(describe(group.getChildAt(i), true));
            }
            json.add("children", children);
        }
        return json;
    }

    /**
     * Sets "text", "visibility" (an int) or "alpha" (a float) of the named view and keeps the old
     * value for revert. False when the view or property is unknown or the value is invalid.
     */
    public boolean setProperty(String idName, String property, String value) {
        final View view = findView(idName);
        if (view == null) {
            return false;
        }
        try {
            if ("text".equals(property) && view instanceof TextView) {
                final CharSequence old = ((TextView) view).getText();
                ((TextView) view).setText(value);
                changes.push(new Runnable() {
                    public void run() {
                        ((TextView) view).setText(old);
                    }
                });
            } else if ("visibility".equals(property)) {
                final int old = view.getVisibility();
                view.setVisibility(Integer.parseInt(value));
                changes.push(new Runnable() {
                    public void run() {
                        view.setVisibility(old);
                    }
                });
            } else if ("alpha".equals(property)) {
                final float old = view.getAlpha();
                view.setAlpha(Float.parseFloat(value));
                changes.push(new Runnable() {
                    public void run() {
                        view.setAlpha(old);
                    }
                });
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        // The editor is shown how the screen looks with the change.
        if (optimizely.isEditorEnabled()) {
            screenshot.sendScreenshot();
        }
        return true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        goalHandler.activityViewed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            Optimizely.setAppInForeground(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            Optimizely.setAppInForeground(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
