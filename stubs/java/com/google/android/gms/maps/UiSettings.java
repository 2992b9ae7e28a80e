package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings: the map's control flags (no controls are drawn, so they
 * are not kept).
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
