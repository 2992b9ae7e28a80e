package unnamed;

import android.graphics.Typeface;

/** A typeface and a text size in sp (0 keeps the view's own size), as FontLoader's styles give them. */
public class TextStyle {

    private final Typeface typeface;
    private final float textSize;

    public TextStyle(Typeface typeface, float textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getTextSize() {
        return textSize;
    }
}
