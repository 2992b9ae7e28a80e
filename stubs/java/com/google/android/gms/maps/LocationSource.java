package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stand-in for the Maps SDK's LocationSource: a provider of "my location" fixes that the map
 * activates while its my-location layer is enabled.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
