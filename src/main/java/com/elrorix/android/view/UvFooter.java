/*
 * Shows a footer with the uv logo at the left, followed by HTML text from a string resource whose
 * links respond to taps. Each of the three constructors applies the same setup through load().
 * Padding is converted from dp to pixels using the screen density.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import net.elrorix.android.R;

public class UvFooter extends TextView {

    private static final float PADDING_5_DP = 5.0f;
    private static final float PADDING_10_DP = 10.0f;
    private final Context context;

    public UvFooter(Context context) {
        super(context);
        this.context = context;
        load();
    }

    public UvFooter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        load();
    }

    public UvFooter(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        this.context = context;
        load();
    }

    public void load() {
        final float scale = this.getResources().getDisplayMetrics().density;
        // The dp value is rounded to the nearest pixel; at density 2.0, 10dp becomes 20 px.
        final int padding5 = (int) (PADDING_5_DP * scale + 0.5f);
        final int padding10 = (int) (PADDING_10_DP * scale + 0.5f);
        final Drawable uvLogo = this.getResources().getDrawable(R.drawable.uv);
        setCompoundDrawablesWithIntrinsicBounds(uvLogo, null, null, null);
        // Leaves a 10dp gap between the logo and the text.
        setCompoundDrawablePadding(padding10);
        // Uses 10dp on the left and 5dp on the other three sides.
        setPadding(padding10, padding5, padding5, padding5);
        setText(Html.fromHtml(this.getResources().getString(R.string.uv_footer)));
        setTextAppearance(context, R.style.subtitle);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
