package com.widevine.drmapi.android;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the Widevine DRM library's WVPlayback (the library is served nowhere, and DRM is not
 * rebuilt). initialize() reports InitializeFailed to the listener, on a background thread as the
 * library's events come; every later call answers NotInitialized, and play() gives no local URI and
 * reports PlayFailed (NotInitialized) to the listener, so protected content does not play.
 */
public class WVPlayback {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    private WVEventListener listener;

    public WVStatus initialize(Context context, HashMap<String, Object> settings, WVEventListener listener) {
        this.listener = listener;
        report(WVEvent.InitializeFailed, "DRM library not available");
        return WVStatus.OK;
    }

    private void report(final WVEvent event, final String error) {
        final WVEventListener target = listener;
        if (target != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> attributes = new HashMap<String, Object>();
                    attributes.put("WVStatusKey", WVStatus.NotInitialized);
                    attributes.put("WVErrorKey", error);
                    target.onEvent(event, attributes);
                }
            }, "WVPlayback").start();
        }
    }

    public WVStatus terminate() {
        return WVStatus.NotInitialized;
    }

    /** True when an su binary is found on the device. */
    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public WVStatus setCredentials(HashMap<String, Object> settings) {
        return WVStatus.NotInitialized;
    }

    public WVStatus registerAsset(String assetPath) {
        return WVStatus.NotInitialized;
    }

    public WVStatus unregisterAsset(String assetPath) {
        return WVStatus.NotInitialized;
    }

    public WVStatus queryAssetStatus(String assetPath) {
        return WVStatus.NotInitialized;
    }

    public WVStatus requestLicense(String assetPath) {
        return WVStatus.NotInitialized;
    }

    /** The local URI to play the asset from; null, as nothing can be decrypted. */
    public String play(String assetPath) {
        report(WVEvent.PlayFailed, "not initialized");
        return null;
    }

    public WVStatus stop() {
        return WVStatus.NotInitialized;
    }
}
