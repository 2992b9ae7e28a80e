// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// keeps the assets (name to address) that "getAll" carries.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Assets.OptimizelyAssets;
import com.optimizely.Network.OptimizelySocket;

import java.util.Map;

public class AssetListener implements OptimizelySocket.Listener {

    private final OptimizelyAssets assets;

    public AssetListener(OptimizelyAssets assets) {
        this.assets = assets;
    }

    @Override
    public void onMessage(JsonObject message) {
        for (Map.Entry<String, String> asset : OptimizelySocket.strings(message, "assets").entrySet()) {
            assets.putAsset(asset.getKey(), asset.getValue());
        }
    }
}
