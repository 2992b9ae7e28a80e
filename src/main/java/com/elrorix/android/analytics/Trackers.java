/*
 * Implements Tracker by passing every call unchanged to one GaTagTracker. It adds custom-tag,
 * custom-screen-view, property-event, install and origin methods that the interface lacks.
 * ShowtimesTracker, TheaterTracker and TicketTracker depend on those extra methods, which is why
 * they take Trackers rather than Tracker. instance() gives code outside injection the component's
 * Trackers.
 */
package com.elrorix.android.analytics;

import com.elrorix.android.di.DiWrap;

import java.util.HashMap;
import java.util.Map;

public class Trackers implements Tracker {
    /**
     * The organic origin is represented by null, so setOrigin(ORIGIN_ORGANIC) passes null through
     * to GaTagTracker.
     */
    public static final String ORIGIN_ORGANIC = null;

    private GaTagTracker gaTagTracker;

    public Trackers(GaTagTracker gaTagTracker) {
        this.gaTagTracker = gaTagTracker;
    }

    /**
     * The application's Trackers, for code outside the DI system.
     */
    public static Trackers instance() {
        // The component is looked up on every call rather than cached.
        return DiWrap.elrorixComponentStaticDontUseThis().gaTracker();
    }

    @Override
    public void track(String path, String title) {
        gaTagTracker.track(path, title);
    }

    @Override
    public void trackEvent(String path, String title, String category,
            String action) {
        gaTagTracker.trackEvent(path, title, category, action);
    }

    @Override
    public void trackNonInteractionEvent(String path, String title,
            String category, String action) {
        gaTagTracker.trackNonInteractionEvent(path, title, category, action);
    }

    @Override
    public void trackEvent(String path, String title, String category,
            String action, String label, int value) {
        gaTagTracker.trackEvent(path, title, category, action, label, value);
    }

    @Override
    public void trackNonInteractionEvent(String path, String title,
            String category, String action, String label, int value) {
        gaTagTracker.trackNonInteractionEvent(path, title, category, action, label, value);
    }

    public void trackCustomTag(String path, Map<String, Object> pairs) {
        gaTagTracker.trackCustomTag(path, pairs);
    }

    public void trackCustomScreenView(String path, String title, Map<String, Object> pairs) {
        gaTagTracker.trackCustomScreenView(path, title, pairs);
    }

    public void trackEventWithProperties(String path, String title, String category,
            String action, String label, int value, Map<String, Object> pairs) {
        gaTagTracker.trackEventWithProperties(path, title, category, action, label, value, pairs);
    }

    /**
     * Sends the campaign the install referrer names, once per install.
     */
    public void trackInstall(String source, String medium, String campaign, String term) {
        // Each argument maps to a fixed key; for example, source "google" becomes campaignSource.
        // A null argument is stored as a null value, and the tag is sent under the name "Install".
        Map<String, Object> pairs = new HashMap<>();
        pairs.put("campaignSource", source);
        pairs.put("campaignMedium", medium);
        pairs.put("campaignName", campaign);
        pairs.put("campaignKeyword", term);
        gaTagTracker.trackCustomTag("Install", pairs);
    }

    public void setOrigin(String origin) {
        // The origin state lives in GaTagTracker; getOrigin returns whatever it currently holds.
        gaTagTracker.setOrigin(origin);
    }

    public String getOrigin() {
        return gaTagTracker.getOrigin();
    }

}
