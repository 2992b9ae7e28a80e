/*
 * Reports each known-issue case as a non-interaction event through the Tracker, with category
 * KnownIssues and the case number as the action. Screen path and title are null and the value is
 * 0; the label is the device model, or for two cases the given movie or theater id as text.
 */
package com.elrorix.android.analytics;

import android.os.Build;

/**
 * Reports known issue cases as non-interaction events.
 */
public class KnownIssuesTracker {

    private Tracker mTracker;

    public KnownIssuesTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void onCase1604() {
        mTracker.trackNonInteractionEvent(null, null, "KnownIssues", "1604", Build.MODEL, 0);
    }

    public void onCase2642() {
        mTracker.trackNonInteractionEvent(null, null, "KnownIssues", "2642", Build.MODEL, 0);
    }

    public void onCase2741(long movieId) {
        mTracker.trackNonInteractionEvent(null, null, "KnownIssues", "2741", String.valueOf(movieId), 0);
    }

    public void onCase3014(long theaterId) {
        mTracker.trackNonInteractionEvent(null, null, "KnownIssues", "3014", String.valueOf(theaterId), 0);
    }

    public void onCase3754() {
        mTracker.trackNonInteractionEvent(null, null, "KnownIssues", "3754", Build.MODEL, 0);
    }

}
