package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's BitmapDescriptor: a marker icon, kept as the drawable resource it is
 * made from (the stand-in MapView draws it).
 */
public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource (read by the stand-in MapView). */
    public int getResourceId() {
        return mResourceId;
    }
}
