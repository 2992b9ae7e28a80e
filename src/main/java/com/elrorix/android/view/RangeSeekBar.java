/*
 * Keeps the selection as two fractions of the bar, `normalizedMin` and `normalizedMax`, and
 * converts to and from the caller's number type only at the edges. `toNormalized` and `toValue` do
 * those conversions, and `toScreenX` turns a fraction into a pixel position for drawing. A touch
 * is mapped to a fraction and assigned to one thumb, and `moveThumb` moves that thumb without
 * letting it pass the other. `notifyListener` then reports the selection in the bounds' type, so
 * the stored state and the reported values come from one place.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Values are
 * of the number type of the bounds (Integer, Long, Float or Double). The listener hears the new
 * range when a drag ends, or on every move with setNotifyWhileDragging(true).
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int COLOR_LINE = 0xFFBBBBBB;
    private static final int COLOR_RANGE = 0xFF33B5E5;

    /**
     * The bounds as given, returned unchanged by the getters and used by `toValue` to pick the
     * output number type.
     */
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * The bounds as doubles, so all range arithmetic is done once in double precision.
     */
    private final double absMin;
    private final double absMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scaled by the display density, so with density 2 the thumb radius is 24 px and the line is 8
     * px thick.
     */
    private final float thumbRadius;
    private final float lineHeight;

    /** The selection as fractions 0..1 of the bar. */
    private double normalizedMin = 0d;
    /**
     * Together with `normalizedMin`, these always satisfy `0 <= normalizedMin <= normalizedMax <=
     * 1`, because every setter and `moveThumb` clamps against the other thumb.
     */
    private double normalizedMax = 1d;
    /** The thumb being dragged: 0 none, 1 minimum, 2 maximum. */
    private int pressedThumb;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absMin = absoluteMinValue.doubleValue();
        absMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        setFocusable(true);
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /**
     * Values outside the absolute range are clamped; the minimum never passes the maximum.
     */
    public void setSelectedMinValue(T value) {
        // `toNormalized` clamps to 0..1 first, then `Math.min` holds this thumb at or below the
        // maximum, so a too-large value leaves both thumbs together.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Maps a value to its place on the bar, for example 50 with bounds 0..200 gives 0.25, and 250
     * gives 1.25, clamped to 1. With equal bounds there is no span to divide by, so every value
     * maps to 0.
     */
    private double toNormalized(T value) {
        if (absMax == absMin) {
            return 0d;
        }
        double n = (value.doubleValue() - absMin) / (absMax - absMin);
        return Math.max(0d, Math.min(1d, n));
    }

    /**
     * Converts back to the bounds' number type; whole-number types are rounded.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // For bounds 0..10 and fraction 0.33 this gives 3.3, which an Integer bar reports as 3.
        // Any bound type other than Integer, Long or Float falls through to Double.
        double v = absMin + normalized * (absMax - absMin);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent, 200 px is used, otherwise the offered size is taken
        // whole.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // Just tall enough for a full thumb plus padding, for example 48 px plus padding at
        // density 2. An AT_MOST or EXACTLY limit that is smaller cuts this down.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The thumb radius is kept free at each end, so a thumb at 0 or 1 is drawn fully inside the
     * padding.
     */
    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float usableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float toScreenX(double normalized) {
        // With width 300, no padding and a radius of 12, `left` is 12 and the usable width is 276,
        // so fraction 0.5 lands at x 150.
        return (float) (left() + normalized * usableWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_LINE);
        canvas.drawRect(left(), cy - lineHeight / 2, left() + usableWidth(), cy + lineHeight / 2, paint);
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
        // The pressed thumb is drawn at full radius and the other at 80 percent, which is why
        // releasing a drag calls `invalidate`.
        canvas.drawCircle(minX, cy, pressedThumb == 1 ? thumbRadius : thumbRadius * 0.8f, paint);
        canvas.drawCircle(maxX, cy, pressedThumb == 2 ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero or negative usable width would make the division below meaningless, so touches
        // are refused before it.
        if (!isEnabled() || usableWidth() <= 0) {
            return false;
        }
        // The finger's x is clamped to 0..1, so dragging past either end pins the thumb at that
        // end.
        double touched = Math.max(0d, Math.min(1d, (event.getX() - left()) / usableWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one that can still move that way.
                double toMin = Math.abs(touched - normalizedMin);
                double toMax = Math.abs(touched - normalizedMax);
                // When both thumbs are stacked at 0.5, a touch at 0.4 is an equal distance from
                // each, and because it lies below the minimum it takes the minimum thumb. A touch
                // at 0.6 takes the maximum thumb instead, so stacked thumbs can still be pulled
                // apart either way.
                pressedThumb = (toMin < toMax || (toMin == toMax && touched < normalizedMin)) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once a thumb is
                    // grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move without a grabbed thumb is ignored, for example after a cancel.
                if (pressedThumb != 0) {
                    moveThumb(touched);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The thumb is moved to the release point first, so the listener gets the final
                // value, and `pressedThumb` is cleared before redrawing so the thumb shrinks back.
                if (pressedThumb != 0) {
                    moveThumb(touched);
                    pressedThumb = 0;
                    setPressed(false);
                    invalidate();
                    notifyListener();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(double normalized) {
        if (pressedThumb == 1) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else if (pressedThumb == 2) {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
