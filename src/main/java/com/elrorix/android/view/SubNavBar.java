package com.elrorix.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.elrorix.android.R;

/**
 * A row of up to three tab buttons under a page header (ids subnavbar_button1 to 3, in order).
 * The page's listener gets the tapped button and marks the chosen one with setSelectedButton.
 */
public class SubNavBar extends LinearLayout {

    private static final int[] BUTTON_IDS = { R.id.subnavbar_button1, R.id.subnavbar_button2, R.id.subnavbar_button3 };

    public SubNavBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds one button per label, replacing any earlier buttons.
     */
    public void load(View.OnClickListener listener, int... labelResIds) {
        removeAllViews();
        for (int i = 0; i < labelResIds.length && i < BUTTON_IDS.length; i++) {
            Button button = new Button(getContext());
            button.setId(BUTTON_IDS[i]);
            button.setText(labelResIds[i]);
            button.setOnClickListener(listener);
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Selects the button with that id and clears the others; an unknown id clears all.
     */
    public void setSelectedButton(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child.getId() == id);
        }
    }
}
