package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's OnMapReadyCallback: told the map of a MapView once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
