package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for android-maps-utils' ClusterManager (the served 0.4.x needs the real maps SDK).
 * Items are grouped on a square grid of about 100 dp at the camera's zoom level; cluster() and
 * zoom changes regroup them and hand the groups to the renderer. Marker and info-window clicks on
 * the map are passed on to the listeners for the cluster or item behind the marker.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private static final double GRID_SIZE_DP = 100;

    private final GoogleMap mMap;
    private final List<T> mItems = new ArrayList<T>();
    private ClusterRenderer<T> mRenderer;
    private float mClusteredZoom = -1;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        mRenderer = renderer;
        cluster();
    }

    public void addItem(T item) {
        synchronized (mItems) {
            mItems.add(item);
        }
    }

    /** Regroups all items at the current zoom and renders the groups. */
    public void cluster() {
        float zoom = mMap.getCameraPosition().zoom;
        mClusteredZoom = zoom;
        // World width in dp at this zoom is 256 * 2^zoom; each grid cell spans GRID_SIZE_DP of it.
        double cells = 256 * Math.pow(2, zoom) / GRID_SIZE_DP;
        Map<Long, GridCluster<T>> grid = new HashMap<Long, GridCluster<T>>();
        synchronized (mItems) {
            for (T item : mItems) {
                LatLng p = item.getPosition();
                double x = (p.longitude + 180) / 360;
                double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
                double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
                long key = (long) Math.floor(x * cells) * 1000003L + (long) Math.floor(y * cells);
                GridCluster<T> cluster = grid.get(key);
                if (cluster == null) {
                    cluster = new GridCluster<T>();
                    grid.put(key, cluster);
                }
                cluster.items.add(item);
            }
        }
        mRenderer.onClustersChanged(new HashSet<Cluster<T>>(grid.values()));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Only a zoom change can regroup the items.
        if (position.zoom != mClusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        return item != null && mItemClickListener != null && mItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mItemInfoWindowClickListener != null) {
            mItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mItemInfoWindowClickListener = listener;
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** One grid cell's items; its position is their mean position. */
    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
