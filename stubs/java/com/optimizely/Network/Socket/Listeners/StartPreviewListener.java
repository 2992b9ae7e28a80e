// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// on "startPreview" stores the variations to preview (experiment to variation) for the next launch.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;

import java.util.Map;

public class StartPreviewListener implements OptimizelySocket.Listener {

    private final Optimizely optimizely;

    public StartPreviewListener(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        Map<String, String> variations = OptimizelySocket.strings(message, "variations");
        if (variations.isEmpty()) {
            optimizely.verboseLog(true, "StartPreviewListener", "No variations to preview");
            return;
        }
        optimizely.getPreviewManager().savePreviewData(variations);
        optimizely.verboseLog("StartPreviewListener", "Preview of %d experiments starts on the next launch", variations.size());
    }
}
