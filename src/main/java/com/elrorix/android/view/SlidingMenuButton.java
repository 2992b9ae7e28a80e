/*
 * Menu row made of a label, an optional switch and a count text, inflated from a fixed layout. XML
 * attributes set the label text, a left icon and whether the switch is shown. Afterwards the
 * setters update the label and the switch state, and setChangeListener routes switch changes to
 * the caller.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import net.elrorix.android.R;

public class SlidingMenuButton extends FrameLayout {
    private TextView tvText, tvCount;
    private Switch swToggle;
    private Context context;
    
    public SlidingMenuButton(Context context) {
        super(context);
        this.context = context;
        initialize(null);
    }
    
    public SlidingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(attrs);
    }
    
    public SlidingMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(attrs);
    }
    
    private void initialize(AttributeSet attrs) {
        inflate(getContext(), 2130903224, this);
        tvText = (TextView) findViewById(R.id.sm_item);
        swToggle = (Switch) findViewById(R.id.sm_switch);
        tvCount = (TextView) findViewById(R.id.sm_count);
        // Without attributes, the label stays empty and the switch keeps the visibility it has in
        // the inflated layout.
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenuButton);
            CharSequence text = a.getText(0);
            tvText.setText(text);

            // Attribute 1 is a drawable resource id drawn left of the label at its intrinsic size;
            // 0 means no icon.
            int drawableLeft = a.getResourceId(1, 0);
            tvText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);

            // The switch is gone unless attribute 2 is true.
            boolean toggleable = a.getBoolean(2, false);

            swToggle.setVisibility(toggleable ? VISIBLE : GONE);
            a.recycle();
        }
    }
    
    public void setText(CharSequence text) {
        tvText.setText(text);
    }

    public CharSequence getText() {
        return tvText.getText();
    }
    
    public void setCount(CharSequence c) {
        // the count is never shown; the given value is ignored
        c = null;
        if (null == c) {
            tvCount.setVisibility(GONE);
        } else {
            tvCount.setText(c);
            tvCount.setVisibility(VISIBLE);
        }
    }

    public CharSequence getCount() {
        // Returns the count view's current text, even while the view is hidden.
        return tvCount.getText();
    }

    /**
     * setChecked notifies any listener from setChangeListener when the state actually changes.
     */
    public void setToggle(boolean checked) {
        swToggle.setChecked(checked);
    }

    public void setChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        swToggle.setOnCheckedChangeListener(listener);
    }
}
