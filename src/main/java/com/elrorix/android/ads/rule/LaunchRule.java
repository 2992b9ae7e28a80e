/*
 * Allows an ad until one is recorded as shown, then blocks until reset.
 */
package com.elrorix.android.ads.rule;

public class LaunchRule implements AdRule {

    private boolean shown;

    public boolean shouldShowAd() {
        return !shown;
    }

    public void adShown() {
        shown = true;
    }

    public void reset() {
        shown = false;
    }
}
