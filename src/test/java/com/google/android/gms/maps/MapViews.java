package com.google.android.gms.maps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** The stand-in MapView as a user sees and touches it: its markers, a tap on one, a drag. */
public final class MapViews {

    private MapViews() {
    }

    public static List<Marker> markers(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(map[0].markers());
    }

    /** Taps just above the marker's position, on its icon. */
    public static void tap(MapView view, Marker marker) {
        PointF at = view.toScreen(marker.getPosition());
        touch(view, MotionEvent.ACTION_DOWN, at.x, at.y - 4);
        touch(view, MotionEvent.ACTION_UP, at.x, at.y - 4);
    }

    /** Drags the map so that the point comes to its centre. */
    public static void dragTo(MapView view, LatLng point) {
        PointF at = view.toScreen(point);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(view, MotionEvent.ACTION_MOVE, (at.x + x) / 2, (at.y + y) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(MapView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
