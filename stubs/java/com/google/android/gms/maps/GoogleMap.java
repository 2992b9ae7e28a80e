package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (the served play-services-maps lacks the old
 * support-library SupportMapFragment.getMap()): a map that holds its camera, markers, listeners and
 * my-location state without drawing tiles. Camera moves take effect at once (animations end
 * immediately) and report to the camera-change listener; the map counts as loaded once its view
 * has been laid out. A stand-in MapView draws the markers and hands on drags and taps: a tapped
 * marker goes to the marker-click listener, or else shows its info window.
 */
public final class GoogleMap {
    private static final int TILE_SIZE_DP = 256;

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private OnCameraChangeListener mCameraChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;

    private final LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            };

    GoogleMap(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : mCamera.target;
        float zoom = Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom;
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = zoomToFit(update.bounds, update.padding, zoom);
        }
        mCamera = new CameraPosition(target, zoom);
        mView.postInvalidate();
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** Nothing is animated: the move is made at once and the callback (if any) told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Largest zoom (Web Mercator, 256 dp tiles, levels 2 to 21) at which the bounds fit the view less
     * the padding; keeps the current zoom while the view has no size yet.
     */
    private float zoomToFit(LatLngBounds bounds, int padding, float current) {
        float density = mView.getResources().getDisplayMetrics().density;
        double widthDp = (mView.getWidth() - 2 * padding) / density;
        double heightDp = (mView.getHeight() - 2 * padding) / density;
        if (widthDp <= 0 || heightDp <= 0) {
            return current;
        }
        double xFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double yFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = 21;
        if (xFraction > 0) {
            zoom = Math.min(zoom, log2(widthDp / (TILE_SIZE_DP * xFraction)));
        }
        if (yFraction > 0) {
            zoom = Math.min(zoom, log2(heightDp / (TILE_SIZE_DP * yFraction)));
        }
        return (float) Math.max(2, zoom);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        mView.postInvalidate();
        return marker;
    }

    /** Takes every marker off the map. */
    public void clear() {
        mMarkers.clear();
        mView.postInvalidate();
    }

    List<Marker> markers() {
        return mMarkers;
    }

    /** A tap on the marker: the marker-click listener's, or else the marker's info window opens. */
    void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    void cameraMoveStarted(int reason) {
        if (mCameraMoveStartedListener != null) {
            mCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    /**
     * While my-location is enabled the source is kept activated; fixes it reports become the map's
     * my-location.
     */
    public void setLocationSource(LocationSource source) {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.activate(mMyLocationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            if (enabled) {
                mLocationSource.activate(mMyLocationListener);
            } else {
                mLocationSource.deactivate();
            }
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    /** The callback runs once the map view has been laid out (there are no tiles to wait for). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        /** The user moved the map (a drag on the stand-in MapView). */
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
