package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's Ad (the served IMA releases lack the old API the app calls): the ad an
 * AdEvent is about.
 */
public interface Ad {
    String getTitle();

    /** Length in seconds. */
    double getDuration();
}
