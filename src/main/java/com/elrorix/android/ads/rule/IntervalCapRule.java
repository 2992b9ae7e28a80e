/*
 * Allows an ad on every interval-th query, counting queries rather than recorded showings; reset
 * restarts the count.
 */
package com.elrorix.android.ads.rule;

public class IntervalCapRule implements AdRule {

    private final int interval;
    private int counter;

    public IntervalCapRule(int interval) {
        this.interval = interval;
    }

    public boolean shouldShowAd() {
        // Example: with interval 3, the first, fourth and seventh calls return true.
        return counter++ % interval == 0;
    }

    public void adShown() {
        // no-op
    }

    public void reset() {
        counter = 0;
    }
}
