// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// on "getAll", reverts the visual changes applied so far.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;

public class EditorClearChangesListener implements OptimizelySocket.Listener {

    private final Optimizely optimizely;

    public EditorClearChangesListener(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        if (optimizely.getViews() != null) {
            optimizely.getViews().getActiveChanges().revertAll();
        }
    }
}
