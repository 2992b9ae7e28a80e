package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings: keeps the map's control flags (no controls are drawn).
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
