/*
 * Reads single theme attributes from the held context, each through a one-element TypedArray that
 * is recycled after the read.
 */
package com.elrorix.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Reads attributes of the context's theme.
 */
public class ResourceHelper {

    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public boolean getStyledAttributesBoolean(int attr, boolean defaultValue) {
        // The array holds only attr, so index 0 below reads it; defaultValue is returned when the
        // theme leaves it unset.
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getBoolean(0, defaultValue);
        } finally {
            // Recycling in finally releases the array even when the read throws.
            a.recycle();
        }
    }

    /** Null when the theme does not set the attribute. */
    public Drawable getStyledAttributesDrawable(int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
