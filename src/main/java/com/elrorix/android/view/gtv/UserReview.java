/*
 * Inflates the user_review layout into itself and keeps no references to its children. load takes
 * no arguments and changes nothing, so the view shows only what the layout defines.
 */
package com.elrorix.android.view.gtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.elrorix.android.R;

public class UserReview extends RelativeLayout {

    private final Context context;

    public UserReview(final Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public UserReview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public UserReview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Every constructor calls this with the saved context.
     */
    private void initialize() {
        View.inflate(context, R.layout.user_review, this);
    }

    public void load() {
    }
}
