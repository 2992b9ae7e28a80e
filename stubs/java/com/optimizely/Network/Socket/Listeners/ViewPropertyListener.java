// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// applies "setViewProperty" (viewId, property, value) and answers whether it worked.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;
import com.optimizely.View.OptimizelyViews;

public class ViewPropertyListener implements OptimizelySocket.Listener {

    private final OptimizelyViews views;
    private final Optimizely optimizely;

    public ViewPropertyListener(OptimizelyViews views, Optimizely optimizely) {
        this.views = views;
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        String viewId = OptimizelySocket.string(message, "viewId");
        String property = OptimizelySocket.string(message, "property");
        boolean applied = views.setProperty(viewId, property, OptimizelySocket.string(message, "value"));
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "viewPropertySet");
        reply.addProperty("viewId", viewId);
        reply.addProperty("property", property);
        reply.addProperty("applied", applied);
        optimizely.sendObjectImmediate(reply);
    }
}
