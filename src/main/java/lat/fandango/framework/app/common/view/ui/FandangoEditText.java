/*
 * Edit field that applies a font style picked by a layout attribute and shares loaded styles
 * through a static map keyed by style index. It also reports a released Back key to an optional
 * listener before the input method handles the key. Styling runs only in the two- and
 * three-argument constructors.
 */
package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.R;
import unnamed.FontLoader;
import unnamed.TextStyle;

public class FandangoEditText extends AppCompatEditText {
    /**
     * Style applied by the constructor; stays null when the view is made from code, in edit mode,
     * or with a negative index.
     */
    public TextStyle fontAttributes;
    /**
     * Separate from the button's map, so the same index is loaded once for each of the two
     * classes.
     */
    public static Map<String, TextStyle> mTextAttributes;

    public OnKeyboardListener listener;

    /**
     * Calls the superclass directly rather than the three-argument constructor, so no font style
     * is read or applied.
     */
    public FandangoEditText(Context context) {
        super(context, null, android.R.attr.editTextStyle);
    }

    public FandangoEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FandangoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mTextAttributes == null) {
            mTextAttributes = new HashMap<>();
        }
        if (isInEditMode()) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FandangoEditText);
        if (a != null) {
            int styleIndex = a.getInt(R.styleable.FandangoEditText_fontEdit, 0);
            if (styleIndex >= 0) {
                if (mTextAttributes.containsKey(Integer.toString(styleIndex))) {
                    fontAttributes = mTextAttributes.get(Integer.toString(styleIndex));
                } else {
                    fontAttributes = FontLoader.getTextStyle(context, styleIndex);
                    mTextAttributes.put(Integer.toString(styleIndex), fontAttributes);
                }
                if (fontAttributes.getTypeface() != null) {
                    setTypeface(fontAttributes.getTypeface());
                }
                if (fontAttributes.getTextSize() != 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, fontAttributes.getTextSize());
                }
            }
            a.recycle();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release fires the callback, so one Back press gives one call rather than one
        // each for down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onBackPressed();
            }
        }
        // The event still goes to the superclass, so default Back handling continues after the
        // listener runs.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyboardListener {
        void onBackPressed();
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }
}
