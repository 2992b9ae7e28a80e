/*
 * Turns screen and event calls into Google Tag Manager data-layer pushes. Every push starts from
 * createMap, which stamps the app version, session type, stored search query and current session
 * origin; createTrack or createEvent then add their own keys, and the custom methods copy caller
 * entries on top. Screen views are pushed under the event name ScreenView, standard events under
 * GAEvent, and trackCustomTag uses the name the caller gives. The origin field is mutable state
 * read by every push, so whatever setOrigin last stored is what later pushes send.
 */
package com.elrorix.android.analytics;

import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;

/**
 * Responsible for session tracking and the hooks into GTM to track screens and events.
 */
public class GaTagTracker implements Tracker {

    /**
     * Taken once from the tag manager at construction; every push in this class goes to this same
     * layer.
     */
    private DataLayer mDataLayer;

    private SharedPrefs mSharedPrefs;

    /**
     * Holds the organic origin until setOrigin replaces it; createMap reads it at push time, so a
     * change affects only pushes made afterwards.
     */
    private String origin = Trackers.ORIGIN_ORGANIC;

    public GaTagTracker(GaTagManager tagManager, SharedPrefs sharedPrefs) {
        mDataLayer = tagManager.getDataLayer();
        mSharedPrefs = sharedPrefs;
    }

    @Override
    public void track(String path, String path2) {
        Logger.d("FlxGa", "GaTagTracker.track tracking new screen: " + path + ", title: " + path2);
        mDataLayer.pushEvent("ScreenView", createTrack(path, path2));
    }

    @Override
    public void trackEvent(String path, String path2, String category, String action) {
        Logger.d("FlxGa", "GaTagTracker.trackEvent tracking new event: " + category + ", "
                + action);

        // No label and a zero value are passed, so the pushed map has eventLabel null, eventValue
        // 0 and isNonInteraction false.
        mDataLayer.pushEvent("GAEvent", createEvent(category, action,null, 0, false));
    }

    @Override
    public void trackNonInteractionEvent(String path, String path2, String category, String action) {
        Logger.d("FlxGa", "GaTagTracker.trackNonInteractionEvent tracking new non-interaction event: " + category
            + ", " + action);

        // Builds the same map as the short trackEvent, differing only in isNonInteraction being
        // true.
        mDataLayer.pushEvent("GAEvent", createEvent(category, action,null, 0, true));
    }

    @Override
    public void trackEvent(String path, String path2, String category, String action, String label, int value) {
        Logger.d("FlxGa", "GaTagTracker.trackEvent tracking new event: " + category + ", "
                + action + ", " + label + ", " + value);

        mDataLayer.pushEvent("GAEvent", createEvent(category, action, label, value, false));
    }

    @Override
    public void trackNonInteractionEvent(String path, String path2, String category, String action, String label, int value) {
        Logger.d(
                "FlxGa",
                "GaTagTracker.trackNonInteractionEvent tracking new non-interaction event: "
                        + category + ", " + action + ", " + label + ", " + value);

        mDataLayer.pushEvent("GAEvent", createEvent(category, action, label, value, true));
    }

    //Registers a non-standard, pre-defined GTM event.
    public void trackCustomTag(String eventName, Map<String, Object> map) {
        Logger.d("FlxGa", "GaTagTracker.trackCustomTag tracking custom tag " + eventName);

        Map<String, Object> keyMap = createMap();
        // Caller entries are copied after the defaults, so a caller key such as sessionOrigin
        // replaces the default value. The map must be non-null, since its key set is iterated.
        for(String key : map.keySet()) {
            keyMap.put(key, map.get(key));
        }

        mDataLayer.pushEvent(eventName, keyMap);
    }

    //Registers a screen with a non-standard, pre-defined GTM model (for dynamic keypair requirements).
    public void trackCustomScreenView(String path, String path2, Map<String, Object> map) {
        Logger.d("FlxGa", "GaTagTracker.trackCustomScreenView tracking new screen: " + path + ", title: " + path2);

        Map<String, Object> keyMap = createTrack(path, path2);
        // Copied after screenName and screenTitle are set, so the caller's map wins on a clash;
        // for example a screenTitle entry replaces path2.
        for(String key : map.keySet()) {
            keyMap.put(key, map.get(key));
        }

        mDataLayer.pushEvent("ScreenView", keyMap);
    }

    //Registers an event with a non-standard, pre-defined GTM model (for dynamic keypair requirements).
    public void trackEventWithProperties(String path, String path2, String category, String action, String label, int value, Map<String, Object> map) {
        Logger.d("FlxGa", "GaTagTracker.trackEventWithProperties tracking new event: " + category + ", "
                + action + ", " + label + ", " + value);

        Map<String, Object> keyMap = createEvent(category, action, label, value, false);
        // Copied after the event keys, so caller entries can override eventCategory, eventLabel or
        // the other defaults; isNonInteraction starts as false here.
        for (String key : map.keySet()) {
            keyMap.put(key, map.get(key));
        }

        mDataLayer.pushEvent("GAEvent", keyMap);
    }

    //Session origin setter and getter
    public void setOrigin(String origin) {
        Logger.v("FlxGa", "GaTagTracker.setOrigin set to " + origin);
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;   
    }

    //Assemble default keypairs for all events
    private Map<String, Object> createMap() {
        // A new map on each call, so no two pushes share a map and callers can add keys without
        // touching earlier pushes.
        Map<String, Object> map = new HashMap<>();
        map.put("appVersionName", ElrorixApplication.getVersionName());
        map.put("sessionType", SessionTypeTracker.getSessionType());
        // Read from preferences on every push, so each push carries the search query stored at
        // that moment.
        map.put("searchKeyword", mSharedPrefs.getSearchQuery());
        map.put("sessionOrigin", origin);

        return map;
    }

    //Assemble default track-specific keypairs
    private Map<String, Object> createTrack(String path, String path2) {
        Map<String, Object> trackMap = createMap();
        trackMap.put("screenName", path);
        trackMap.put("screenTitle", path2);

        return trackMap;
    }

    //Assemble default event-specific keypairs
    private Map<String, Object> createEvent(String category, String action, String label, int value, boolean isNonInteraction) {
        Map<String, Object> trackEvent = createMap();
        trackEvent.put("eventCategory", category);
        trackEvent.put("eventAction", action);
        trackEvent.put("eventLabel", label);
        // The int is boxed to an Integer when stored in the map.
        trackEvent.put("eventValue", value);
        trackEvent.put("isNonInteraction", isNonInteraction);

        return trackEvent;
    }
}
