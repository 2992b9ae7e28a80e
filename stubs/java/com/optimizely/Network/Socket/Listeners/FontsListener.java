// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// answers "getAll" with the fonts the app ships.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;

public class FontsListener implements OptimizelySocket.Listener {

    private final Optimizely optimizely;

    public FontsListener(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        JsonArray fonts = new JsonArray();
        for (String font : optimizely.getFontsManager().getFonts()) {
            fonts.add(font);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "fonts");
        reply.add("fonts", fonts);
        optimizely.sendObjectImmediate(reply);
    }
}
