package com.elrorix.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A gallery page image that can be zoomed by pinching (or a double tap) and panned while zoomed.
 * While zoomed in, the pager's swiping is turned off so a drag moves the image; a single tap is
 * passed to the pager's click listener.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final GalleryViewPager pager;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Zoom relative to the fitted image; 1 is fitted. */
    private float scale = 1f;

    public TouchImageView(Context context, GalleryViewPager pager) {
        super(context);
        this.pager = pager;
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (TouchImageView.this.pager != null && TouchImageView.this.pager.getOnClickListener() != null) {
                    TouchImageView.this.pager.getOnClickListener().onClick(TouchImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (scale <= 1f && getScaleType() != ScaleType.MATRIX) {
            // Start from the fitted image.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        if (scale <= 1f) {
            resetZoom();
        } else {
            applyMatrix();
        }
    }

    /**
     * Keeps the image covering the view: no empty border appears on a side the image is larger
     * than the view, and a smaller side stays centred.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
        if (pager != null) {
            pager.setEnabled(scale <= 1f);
        }
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0f;
    }

    private void resetZoom() {
        if (matrix == null) {
            // Called from the ImageView constructor, before this view's fields exist.
            return;
        }
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
        if (pager != null) {
            pager.setEnabled(true);
        }
    }
}
