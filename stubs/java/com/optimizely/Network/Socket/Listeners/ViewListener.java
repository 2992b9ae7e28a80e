// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// answers "getView" with the properties of the view named by "viewId".
package com.optimizely.Network.Socket.Listeners;

import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;
import com.optimizely.View.OptimizelyViews;

public class ViewListener implements OptimizelySocket.Listener {

    private final OptimizelyViews views;
    private final Optimizely optimizely;

    public ViewListener(OptimizelyViews views, Optimizely optimizely) {
        this.views = views;
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        String viewId = OptimizelySocket.string(message, "viewId");
        View view = views.findView(viewId);
        if (view == null) {
            optimizely.verboseLog(true, "ViewListener", "No view %s on screen", viewId);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "view");
        reply.add("view", views.describe(view, false));
        optimizely.sendObjectImmediate(reply);
    }
}
