package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ZoomControls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Google Maps v1 add-on's MapView (the add-on is served by no registry): a map
 * that holds its centre, zoom and overlays and draws no tiles. It paints a plain background, lets
 * each overlay draw on it, converts between GeoPoints and screen points with Web-Mercator maths
 * (256 dp tiles, the centre in the middle of the view) and hands a tap to the overlays, topmost
 * first, until one handles it. The map is not dragged; its zoom controls zoom in and out.
 */
public class MapView extends View {
    private static final int TILE_SIZE_DP = 256;
    private static final int BACKGROUND_COLOR = 0xFFE9E5DC;

    /** Overlays may be changed from a worker thread while the map draws. */
    private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private volatile GeoPoint mCenter = new GeoPoint(0, 0);
    private volatile int mZoom = 1;
    private ZoomControls mZoomControls;
    private float mDownX;
    private float mDownY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** Zoom in and out buttons for this map, hidden until displayZoomControls. */
    public View getZoomControls() {
        if (mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setVisibility(View.GONE);
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setZoom(mZoom + 1);
                }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setZoom(mZoom - 1);
                }
            });
        }
        return mZoomControls;
    }

    public void displayZoomControls(boolean takeFocus) {
        getZoomControls().setVisibility(View.VISIBLE);
        if (takeFocus) {
            mZoomControls.requestFocus();
        }
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        postInvalidate();
    }

    int setZoom(int zoom) {
        mZoom = Math.max(1, Math.min(21, zoom));
        postInvalidate();
        return mZoom;
    }

    /** Screen position (in this view) of a point on the map. */
    Point toPixels(GeoPoint point) {
        double size = worldSize();
        return new Point((int) Math.round(worldX(point, size) - worldX(mCenter, size) + getWidth() / 2.0),
                (int) Math.round(worldY(point, size) - worldY(mCenter, size) + getHeight() / 2.0));
    }

    /** The point on the map under a screen position (in this view). */
    GeoPoint fromPixels(float x, float y) {
        double size = worldSize();
        double wx = worldX(mCenter, size) + x - getWidth() / 2.0;
        double wy = worldY(mCenter, size) + y - getHeight() / 2.0;
        double longitude = (wx / size - 0.5) * 360;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy / size) * 2 * Math.PI)) - Math.PI / 2);
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    private double worldSize() {
        return TILE_SIZE_DP * getResources().getDisplayMetrics().density * Math.pow(2, mZoom);
    }

    private static double worldX(GeoPoint point, double size) {
        return (point.getLongitudeE6() / 1E6 / 360 + 0.5) * size;
    }

    private static double worldY(GeoPoint point, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.getLatitudeE6() / 1E6))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, false);
        }
    }

    /** A touch that ends where it began is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                GeoPoint point = fromPixels(event.getX(), event.getY());
                Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
                for (int i = overlays.length - 1; i >= 0; i--) {
                    if (overlays[i].onTap(point, this)) {
                        break;
                    }
                }
            }
        }
        return true;
    }
}
