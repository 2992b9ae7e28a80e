/*
 * Sends one SwipeControls event per quick action on the movie list, using the four-argument
 * trackEvent with path /movielist, a null title and the action name, which takes no label or
 * value.
 */
package com.elrorix.android.analytics;

/**
 * Quick Action.
 */
public class QuickActionTracker {

    private Tracker mTracker;

    public QuickActionTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void onWts() {
        mTracker.trackEvent("/movielist", null, "SwipeControls", "Want to See");
    }

    public void onRating() {
        mTracker.trackEvent("/movielist", null, "SwipeControls", "Rating");
    }

    public void onShowtimes() {
        mTracker.trackEvent("/movielist", null, "SwipeControls", "Showtimes");
    }

    public void onTrailerFromPoster() {
        mTracker.trackEvent("/movielist", null, "SwipeControls", "TrailerFromPoster");
    }
}
