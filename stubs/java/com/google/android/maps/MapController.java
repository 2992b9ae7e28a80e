package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: moves the stand-in map's centre and zoom.
 */
public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Zoom levels run from 1 (the whole world) to 21; the map redraws. */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }
}
