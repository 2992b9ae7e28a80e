// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// answers with the view tree of the foreground activity.
package com.optimizely.Network.Socket.Listeners;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;
import com.optimizely.View.OptimizelyViews;

public class ViewsHierarchyListener implements OptimizelySocket.Listener {

    private final OptimizelyViews views;
    private final Optimizely optimizely;

    public ViewsHierarchyListener(OptimizelyViews views, Optimizely optimizely) {
        this.views = views;
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        Activity activity = views.getCurrentActivity();
        if (activity == null) {
            optimizely.verboseLog(true, "ViewsHierarchyListener", "No activity in the foreground");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "viewHierarchy");
        reply.addProperty("activity", activity.getClass().getName());
        reply.add("root", views.describe(activity.getWindow().getDecorView(), true));
        optimizely.sendObjectImmediate(reply);
    }
}
