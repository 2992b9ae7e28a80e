/*
 * Wraps the Conviva LivePass library for playback monitoring. initialize sets up LivePass,
 * createSession builds content metadata and opens a monitoring session for a player object, and
 * cleanupSession closes it. The session handle lives in one static field, so only one session is
 * tracked at a time, and the most recent createSession decides which one cleanupSession ends.
 * sendInsightEvent reports standalone DRM and playback events with similar asset data.
 */
package com.elrorix.android.drm;

import android.os.Build;

import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.User;

/**
 * This class contains all the Conviva hooks in the Android app
 */
public class ConvivaHelper {

    private static final String CONVIVA_CUSTOMER_KEY = "YOUR_CONVIVA_CUSTOMER_KEY";

    /**
     * Holds the handle returned by LivePass.createSession. It starts at 0 and keeps its previous
     * value if a later createSession throws.
     */
    private static int sessionId;

    protected static final String INSIGHT_EVENT_DOWNLOAD_DRM_FAILURE = "download-drm-failure";
    protected static final String INSIGHT_EVENT_DOWNLOAD_DRM_SUCCESS = "download-drm-success";
    protected static final String INSIGHT_EVENT_PLAYBACK_ERROR = "playback-error";

    public static boolean isCompatible() {
        // ElrorixApplication reports the platform API level; level 8 and above counts as
        // compatible.
        return (ElrorixApplication.getAndroidBuildInt() >= 8);
    }

    /**
     * Initializes the Conviva LivePass library.
     */
    public static void initialize() {
        try {
            LivePass.init(CONVIVA_CUSTOMER_KEY, ElrorixApplication.getContext());
        } catch (Exception e) {
            Logger.w("FlxDrm", "ConvivaHelper.onCreate", e);
        }

        // Tracing is switched off even when init threw, since that exception is only logged.
        LivePass.toggleTraces(false);
    }

    /**
     * Sends an insight event to Conviva
     */
    protected static void sendInsightEvent(String event, long assetId, String assetTitle, String description,
            boolean sonicEnabled) {

        Map<String, Object> customData = new HashMap<String, Object>();
        // The asset id is prefixed in brackets; for example, id 42 and title "Up" give "[42] Up".
        // LASP is "Sonic" when sonicEnabled is true, otherwise "WB".
        String title = "[" + Long.toString(assetId) + "] " + assetTitle;

        customData.put("assetName", title);
        customData.put("description", description);
        customData.put("deviceModel", Build.MODEL);
        customData.put("LASP", sonicEnabled ? "Sonic" : "WB");

        LivePass.sendEvent(event, customData);
    }

    /**
     * Sets up a new session
     */
    protected static void createSession(long assetId, String assetTitle, String assetUri, boolean sonicEnabled,
            boolean isTvEpisode, boolean isRental, Object streamer) {

        Map<String, String> analytics = new HashMap<String, String>();
        String sessionName;
        String contentId;
        String contentType;

        analytics.put("LASP", sonicEnabled ? "Sonic" : "WB");
        analytics.put("playerVersion", ElrorixApplication.getVersionName());

        sessionName = "[" + Long.toString(assetId) + "] " + assetTitle;
        contentId = Long.toString(assetId);
        contentType = isTvEpisode ? "TV_EPISODE" : "MOVIE";
        // The content type combines kind and rental flag; for example, a rented episode gives
        // "TV_EPISODE RENTAL" and a non-rental movie gives "MOVIE".
        contentType += isRental ? " RENTAL" : "";

        analytics.put("contentId", contentId);
        analytics.put("contentType", contentType);

        analytics.put("connectionType", ElrorixApplication.getConnectionType());

        String platform = "";
        // The DRM provider label depends on whether Drm.logic() reports native Widevine.
        if (Drm.logic().isNativeWv()) {
            platform = "Widevine Android Native";
        } else {
            platform = "Widevine Android Plug-in";
        }
        analytics.put("drmProvider", platform);

        analytics.put("deviceManufacturer", Build.MANUFACTURER);
        analytics.put("deviceModel", Build.MODEL);

        ConvivaContentInfo convivaMetaData = new ConvivaContentInfo(sessionName, analytics);

        convivaMetaData.defaultReportingCdnName = "OTHER";
        convivaMetaData.streamUrl = assetUri;
        convivaMetaData.isLive = false;
        convivaMetaData.playerName = "Elrorix Android Player";

        User viewer = AccountManager.instance().getUser();
        // Without a signed-in user, the viewer id is left unset.
        if (viewer != null) {
            convivaMetaData.viewerId = viewer.id;
        }

        try {
            // A failure is logged and swallowed, so the caller continues without a new handle.
            sessionId = LivePass.createSession(streamer, convivaMetaData);
        } catch (Exception e) {
            Logger.w("FlxDrm", "ConvivaHelper.createSession", e);
        }
    }

    /**
     * Clean up the Conviva session
     */
    protected static void cleanupSession() {
        LivePass.cleanupSession(sessionId);

    }

}
