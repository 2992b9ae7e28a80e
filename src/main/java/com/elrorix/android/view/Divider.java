/*
 * A list row that, from every constructor, spans the full width at the divider_height dimension
 * and fills with the divider color.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import net.elrorix.android.R;

public class Divider extends View {
    
    public Divider(Context context) {
        super(context);
        load();
    }

    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);
        load();
    }
    
    public Divider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        load();
    }
    
    public void load() {
        // getDimensionPixelSize turns the dimension into whole pixels, and the FILL_PARENT width
        // makes the row span its list.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.divider_height)));
        setBackgroundResource(R.color.divider);
    }

}
