// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// answers "getAll" with this device and app.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Build;
import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;
import com.optimizely.utils.VersionResolver;

public class DeviceInfoListener implements OptimizelySocket.Listener {

    private final Optimizely optimizely;

    public DeviceInfoListener(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "deviceInfo");
        reply.addProperty("deviceId", OptimizelyUtils.deviceId());
        reply.addProperty("model", android.os.Build.MODEL);
        reply.addProperty("osVersion", android.os.Build.VERSION.RELEASE);
        reply.addProperty("sdkVersion", Build.sdkVersion());
        reply.addProperty("appVersion", new VersionResolver(optimizely).getAppVersion());
        optimizely.sendObjectImmediate(reply);
    }
}
