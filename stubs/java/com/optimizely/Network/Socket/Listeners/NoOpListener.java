// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// takes messages that need nothing done on the device (view highlighting).
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;

public class NoOpListener implements OptimizelySocket.Listener {
    @Override
    public void onMessage(JsonObject message) {
    }
}
