/*
 * A blank View that gives itself the id R.id.header in every constructor, overriding any id set in
 * XML, so code can always find it by that id.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.elrorix.android.R;

public class Header extends View {

    public Header(Context context) {
        super(context);
        this.load();
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.load();
    }

    public Header(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.load();
    }

    // set the ID to R.id.header
    public void load() {
        setId(R.id.header);
    }
}
