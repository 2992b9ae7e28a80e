/*
 * Adds a small footer line rendered from an HTML string resource in the subtitle style;
 * LinkMovementMethod makes links in that text respond to taps.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import net.elrorix.android.R;

public class UnfulfillableFooter extends TextView {

    private static final float PADDING_5_DP = 5.0f;
    private static final float PADDING_10_DP = 10.0f;
    private final Context context;

    public UnfulfillableFooter(Context context) {
        super(context);
        this.context = context;
        load();
    }

    public void load() {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds dp to the nearest pixel; at density 1.5, 5dp
        // becomes 8 px and 10dp becomes 15 px.
        final int padding5 = (int) (PADDING_5_DP * scale + 0.5f);
        final int padding10 = (int) (PADDING_10_DP * scale + 0.5f);
        // The left padding is wider than the right and top padding, and there is no bottom
        // padding.
        setPadding(padding10, padding5, padding5, 0);
        setText(Html.fromHtml(this.getResources().getString(R.string.unfulfillable_footer)));
        setTextAppearance(context, R.style.subtitle);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
