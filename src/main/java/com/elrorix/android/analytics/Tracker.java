/*
 * Declares the tracking contract: page views by path and title, plus interaction and
 * non-interaction events by category and action, optionally with a label and an integer value.
 */
package com.elrorix.android.analytics;

/**
 * Interface for subsystems that want to transmit tracking data.
 */
public interface Tracker {
    public void track(String path, String title);
    public void trackEvent(String prevPath, String prevTitle, String category, String action);
    public void trackNonInteractionEvent(String prevPath, String prevTitle, String category, String action);
    public void trackEvent(String prevPath, String prevTitle, String category, String action, String label, int value);
    public void trackNonInteractionEvent(String prevPath, String prevTitle, String category, String action, String label, int value);
}
