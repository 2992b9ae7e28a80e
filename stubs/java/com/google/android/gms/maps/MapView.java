package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps SDK's MapView (the served play-services-maps needs Google Play services on
 * the device and a newer play-services-basement than the project's): a map that draws no tiles. It
 * paints a plain background with its GoogleMap's markers (the marker's icon, or a plain pin, its
 * bottom centre on the marker's position; Web-Mercator maths with 256 dp tiles, the camera target
 * in the middle of the view) and the info window (title and snippet) of the marker that shows one.
 * A drag moves the camera and tells the camera-move-started listener REASON_GESTURE; a tap goes to
 * the topmost marker under it, and elsewhere closes the info window. The lifecycle calls have
 * nothing to start or stop.
 */
public class MapView extends FrameLayout {
    private static final int TILE_SIZE_DP = 256;
    private static final int BACKGROUND_COLOR = 0xFFE9E5DC;
    private static final int PIN_COLOR = 0xFFD32F2F;

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The map is handed over on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return dp(TILE_SIZE_DP) * Math.pow(2, mMap.getCameraPosition().zoom);
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Screen position (in this view) of a point on the map. */
    PointF toScreen(LatLng point) {
        LatLng center = mMap.getCameraPosition().target;
        double size = worldSize();
        return new PointF((float) ((point.longitude - center.longitude) / 360 * size + getWidth() / 2.0),
                (float) ((worldY(point.latitude) - worldY(center.latitude)) * size + getHeight() / 2.0));
    }

    /** The point on the map under a screen position (in this view). */
    private LatLng fromScreen(float x, float y) {
        LatLng center = mMap.getCameraPosition().target;
        double size = worldSize();
        double longitude = center.longitude + (x - getWidth() / 2.0) / size * 360;
        double wy = worldY(center.latitude) + (y - getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }

    /** Where the marker is drawn: its icon, or a pin of 16 dp, standing on its position. */
    private Rect markerBounds(Marker marker, Drawable icon) {
        PointF at = toScreen(marker.getPosition());
        int width = icon != null ? icon.getIntrinsicWidth() : (int) dp(16);
        int height = icon != null ? icon.getIntrinsicHeight() : (int) dp(16);
        int left = Math.round(at.x) - width / 2;
        return new Rect(left, Math.round(at.y) - height, left + width, Math.round(at.y));
    }

    private Drawable icon(Marker marker) {
        return marker.getIcon() == null ? null : getResources().getDrawable(marker.getIcon().getResourceId(), null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        Marker shown = null;
        for (Marker marker : mMap.markers()) {
            Drawable icon = icon(marker);
            Rect bounds = markerBounds(marker, icon);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                mPaint.setColor(PIN_COLOR);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, mPaint);
            }
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }
        if (shown != null) {
            drawInfoWindow(canvas, shown, markerBounds(shown, icon(shown)));
        }
    }

    /** A white box above the marker with its title and, below that, its snippet. */
    private void drawInfoWindow(Canvas canvas, Marker marker, Rect markerBounds) {
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
        mPaint.setTextSize(dp(14));
        float line = dp(18);
        float width = Math.max(mPaint.measureText(title), mPaint.measureText(snippet)) + dp(16);
        float bottom = markerBounds.top - dp(4);
        float top = bottom - 2 * line - dp(8);
        float left = markerBounds.exactCenterX() - width / 2;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, top, left + width, bottom, mPaint);
        mPaint.setColor(0xFF212121);
        canvas.drawText(title, left + dp(8), top + line, mPaint);
        mPaint.setColor(0xFF616161);
        canvas.drawText(snippet, left + dp(8), top + 2 * line, mPaint);
    }

    /** A touch that moves past the touch slop drags the map; one that doesn't is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = event.getX();
            mDownY = mLastY = event.getY();
            mDragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (!mDragging && (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop)) {
                mDragging = true;
                mMap.cameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
            }
            if (mDragging) {
                LatLng target = fromScreen(getWidth() / 2f - (event.getX() - mLastX), getHeight() / 2f - (event.getY() - mLastY));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, mMap.getCameraPosition().zoom));
                mLastX = event.getX();
                mLastY = event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && !mDragging) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        Marker[] markers = mMap.markers().toArray(new Marker[0]);
        for (int i = markers.length - 1; i >= 0; i--) {
            if (markerBounds(markers[i], icon(markers[i])).contains((int) x, (int) y)) {
                mMap.clickMarker(markers[i]);
                invalidate();
                return;
            }
        }
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        invalidate();
    }
}
