/*
 * Allows an ad once more than intervalMs has passed since the last recorded showing, using the
 * application's getToday clock for both the check and the record.
 */
package com.elrorix.android.ads.rule;

import net.elrorix.android.ElrorixApplication;

public class TimeCapRule implements AdRule {

    private final long intervalMs;
    private long lastShownTimeMs;

    public TimeCapRule(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean shouldShowAd() {
        return (ElrorixApplication.getToday().getTime() - lastShownTimeMs) > intervalMs;
    }

    public void adShown() {
        lastShownTimeMs = ElrorixApplication.getToday().getTime();
    }

    public void reset() {
        // Zero means the check compares the current time against the epoch, so the next check
        // passes for any ordinary interval.
        lastShownTimeMs = 0;
    }
}
