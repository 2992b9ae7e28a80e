/*
 * Sends one fixed screen view, path /boxoffice/opening, through the Tracker when the
 * opening-this-week section expands.
 */
package com.elrorix.android.analytics;

/**
 * Tags for miscellaneous items.
 */
public class MiscTracker {

    private Tracker mTracker;

    public MiscTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void onOpeningThisWeekExpansion() {
        mTracker.track("/boxoffice/opening", "Box Office - Opening");
    }
}
