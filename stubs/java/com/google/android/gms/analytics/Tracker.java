package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker: a tracker for one tracking id (see GoogleAnalytics).
 */
public final class Tracker {

    Tracker(String trackingId) {
    }
}
