/*
 * Section header holding a single TextView, chosen by an XML flag. In the material style the
 * TextView is inflated from a layout. Otherwise it is built in code with padding, a bordered
 * background and all-caps text. The initial text comes from an XML attribute, and later text from
 * the setText overloads. getTextView exposes the child for further styling.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.elrorix.android.R;

public class SubHeader extends FrameLayout {
    
    /**
     * Read only during construction, so changing it afterwards does not swap the text view.
     */
    public boolean isMaterial;
    private TextView mTextView;
    private Context context;
    
    public SubHeader(Context context) {
        super(context);
        initialize(context, null);
    }
    
    public SubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }
    
    public SubHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }
    
    /**
     * The context field is assigned here because the constructors pass it in instead of storing it
     * themselves.
     */
    private void initialize(Context context, AttributeSet attrs) {
        this.context = context;
        String text = null;
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SubHeader);
            // Attribute 1 selects the material style, and attribute 0 gives the initial text,
            // which may be null.
            isMaterial = a.getBoolean(1, false);
            text = a.getString(0);
            a.recycle();
        }

        if (isMaterial) {
            // Inflated with attachToRoot false so that the addView below adds it exactly once; the
            // root only supplies layout params.
            mTextView = (TextView) LayoutInflater.from(context)
                    .inflate(2130903230, (ViewGroup) getRootView(), false);
        } else {
            // plain TextView with the sub header border background
            mTextView = new TextView(context);
            int leftPadding = getResources().getDimensionPixelSize(2131493097),
                    bottomPadding = getResources().getDimensionPixelSize(2131493096),
                    rightPadding = getResources().getDimensionPixelSize(2131493098),
                    topPadding = getResources().getDimensionPixelSize(2131493099);
            mTextView.setBackgroundResource(2130838115);
            mTextView.setGravity(Gravity.CENTER_VERTICAL);
            mTextView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            // Skipped in the layout editor, where the preview keeps the default text style.
            if (!isInEditMode()) {
                mTextView.setTextAppearance(context, 2131361921);
            }
            mTextView.setAllCaps(true);
        }
        addView(mTextView);
        // A missing XML text is null here and leaves the view empty.
        setText(text);
    }
    
    /**
     * Set the subheader text from a string
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
    
    /**
     * Set the subheader text from a resource
     */
    public void setText(int text) {
        mTextView.setText(text);
    }
    
    public TextView getTextView() {
        return mTextView;
    }
    
}
