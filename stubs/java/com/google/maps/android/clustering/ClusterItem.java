package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for android-maps-utils' ClusterItem (the served 0.4.x needs the real maps SDK): an item
 * placed on the map by a ClusterManager.
 */
public interface ClusterItem {
    LatLng getPosition();
}
