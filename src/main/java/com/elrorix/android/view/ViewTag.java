/*
 * Reads and writes an ImageView's tag as a String. When the tag is anything else, the read logs a
 * warning and returns null.
 */
package com.elrorix.android.view;

import android.widget.ImageView;

import com.elrorix.android.utils.Logger;

/**
 * Type-checked access to an ImageView's String tag.
 */
public class ViewTag {
    public static String get(ImageView imageView) {
        Object tag = imageView.getTag();
        String string = null;
        // A null tag also fails this test, so it logs with "null" as the actual value.
        if (tag instanceof String) {
            string = (String) tag;
        } else {
            Logger.w("FlxMain", "ViewTag.get type mismatch: expected String, actual " + tag);
        }
        return string;
    }

    public static void set(ImageView imageView, String string) {
        imageView.setTag(string);
    }
}
