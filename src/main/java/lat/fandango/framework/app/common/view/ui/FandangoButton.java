/*
 * Button that takes its font from a style index given in layout attributes and loads the typeface
 * and size through FontLoader. Each loaded style is cached in a map that every instance of this
 * class shares. All the work happens in the three-argument constructor, to which the other two
 * delegate.
 */
package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.R;
import unnamed.FontLoader;
import unnamed.TextStyle;

public class FandangoButton extends AppCompatButton {

    /**
     * Keyed by the style index as a string and created lazily by the first constructor call;
     * entries are only added here, so each index is loaded at most once while the map lives.
     */
    public static Map<String, TextStyle> mTextAttributes;

    public FandangoButton(Context context) {
        this(context, null);
    }

    public FandangoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FandangoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mTextAttributes == null) {
            mTextAttributes = new HashMap<>();
        }
        // Edit mode is the layout preview, where the font lookup is skipped and the button keeps
        // its default styling.
        if (isInEditMode()) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FandangoButton);
        if (a != null) {
            // Without a fontBut attribute the index is 0, so style 0 is loaded and applied.
            int styleIndex = a.getInt(R.styleable.FandangoButton_fontBut, 0);
            if (styleIndex >= 0) {
                TextStyle attributes;
                if (mTextAttributes.containsKey(Integer.toString(styleIndex))) {
                    attributes = mTextAttributes.get(Integer.toString(styleIndex));
                } else {
                    attributes = FontLoader.getTextStyle(context, styleIndex);
                    mTextAttributes.put(Integer.toString(styleIndex), attributes);
                }
                if (attributes.getTypeface() != null) {
                    setTypeface(attributes.getTypeface());
                }
                // A size of 0 leaves the theme's text size in place, and a null typeface leaves
                // the default font.
                if (attributes.getTextSize() != 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, attributes.getTextSize());
                }
            }
            a.recycle();
        }
    }
}
