package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * Stand-in for android-maps-utils' ClusterRenderer: shows a ClusterManager's groups on the map
 * and tells which cluster or item a marker stands for.
 */
public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster shown by the marker, or null when the marker shows a single item. */
    Cluster<T> getCluster(Marker marker);

    /** The item shown by the marker, or null when the marker shows a cluster. */
    T getClusterItem(Marker marker);
}
