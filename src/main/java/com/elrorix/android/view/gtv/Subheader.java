/*
 * A TextView styled as a section heading. It sets its own gravity, background, padding, shadow,
 * text style and layout params in code. Because this runs after the superclass constructor, these
 * values replace any set for the same properties through the constructor's attributes.
 */
package com.elrorix.android.view.gtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.elrorix.android.R;

public class Subheader extends TextView {

    private final Context context;

    public Subheader(final Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public Subheader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public Subheader(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        final int spacingSmxPx = getResources().getDimensionPixelSize(R.dimen.spacing_smx);
        final int spacingSmPx = getResources().getDimensionPixelSize(R.dimen.spacing_sm);

        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.subheader);
        // The left padding is spacing_sm; top, right and bottom use spacing_smx.
        setPadding(spacingSmPx, spacingSmxPx, spacingSmxPx, spacingSmxPx);
        setShadowLayer(5, 2, 2, getResources().getColor(R.color.subheader_shadow));
        setTextAppearance(context, R.style.TextNormalBold);

        // LinearLayout params with full width and a bottom margin of spacing_sm, which spaces the
        // heading from what follows when its parent is a LinearLayout.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, spacingSmPx);
        setLayoutParams(layoutParams);
    }
}
