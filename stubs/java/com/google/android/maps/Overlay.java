package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: drawn by the stand-in MapView over its plain
 * background, and asked about taps, topmost overlay first.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** True when the tap was handled; the map then asks no overlay below. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
