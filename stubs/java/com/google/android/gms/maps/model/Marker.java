package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Maps SDK's Marker: a marker held by the stand-in map, which the stand-in MapView
 * draws with its info window (title and snippet) while that is shown; one info window at a time.
 * remove() takes it off the map's marker list.
 */
public final class Marker {
    private final List<Marker> mOwner;
    private final MarkerOptions mOptions;
    private Object mTag;
    private boolean mInfoWindowShown;

    /** Called by the stand-in GoogleMap, which passes its own marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mOptions = options;
    }

    public void remove() {
        mOwner.remove(this);
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    /** The icon it was made with, or null for the default pin (read by the stand-in MapView). */
    public BitmapDescriptor getIcon() {
        return mOptions.icon;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** Shows this marker's info window and hides the one shown before. */
    public void showInfoWindow() {
        for (Marker marker : mOwner) {
            marker.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
