/*
 * Applies one of FontLoader's text styles to a text view. setFont passes the style's value as an
 * index, and setTypefaceAndSizeForFont reads that index's typeface and size.
 */
package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.FontLoader;
import unnamed.TextStyle;

/** A text view in one of FontLoader's styles. */
public class FandangoTextView extends AppCompatTextView {

    public FandangoTextView(Context context) {
        super(context);
    }

    public FandangoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(FontLoader.FontStyle style) {
        setTypefaceAndSizeForFont(style.value);
    }

    public void setTypefaceAndSizeForFont(int index) {
        TextStyle style = FontLoader.getTextStyle(getContext(), index);
        // A missing typeface or a size of 0 leaves the view's current one, so a style may set only
        // one of the two; the size is in sp.
        if (style.getTypeface() != null) {
            setTypeface(style.getTypeface());
        }
        if (style.getTextSize() != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
        }
    }
}
