/*
 * Reports a found crash twice: a track call on /crash/found, then a non-interaction event carrying
 * the trace text and the device model.
 */
package com.elrorix.android.analytics;

import android.os.Build;

public class DiagnosticsTracker {
    
    private Tracker mTracker;

    public DiagnosticsTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void onCrashFound(String trace) {
        mTracker.track("/crash/found", null);
        mTracker.trackNonInteractionEvent("/crash/found", null, "Crash", trace, Build.MODEL, 0);
    }

}
