package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Maps SDK's Marker: a marker held by the stand-in map (nothing is drawn).
 * remove() takes it off the map's marker list.
 */
public final class Marker {
    private final List<Marker> mOwner;
    private final MarkerOptions mOptions;

    /** Called by the stand-in GoogleMap, which passes its own marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mOptions = options;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
