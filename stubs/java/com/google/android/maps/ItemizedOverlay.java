package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws its items' marker at each item's
 * point on the stand-in MapView and hands a tap on a marker to onTap(index). The items are read
 * from size() and createItem() at each populate().
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    private volatile List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
        mItems = items;
    }

    /** Called for a tap on the item's marker; true when it was handled. */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : mItems) {
            Point point = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(point.x, point.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** The topmost (last drawn) item whose marker holds the tap gets it. */
    @Override
    public boolean onTap(GeoPoint tap, MapView mapView) {
        List<Item> items = mItems;
        Point at = mapView.toPixels(tap);
        for (int i = items.size() - 1; i >= 0; i--) {
            Point point = mapView.toPixels(items.get(i).getPoint());
            if (mDefaultMarker.getBounds().contains(at.x - point.x, at.y - point.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
