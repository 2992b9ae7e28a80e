// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// answers with a screenshot of the foreground activity.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelyScreenshot;
import com.optimizely.Network.OptimizelySocket;

public class ScreenshotListener implements OptimizelySocket.Listener {

    private final OptimizelyScreenshot screenshot;

    public ScreenshotListener(OptimizelyScreenshot screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public void onMessage(JsonObject message) {
        if (screenshot != null) {
            screenshot.sendScreenshot();
        }
    }
}
