/*
 * Builds a centered, clickable refresh strip in code: one TextView with the refresh icon and
 * label, over a panel background with top and bottom padding taken from dimension resources. All
 * three constructors end in load(), so the bar looks the same whether it is created in code or
 * inflated with attributes.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.R;

public class RefreshBar extends RelativeLayout {

    /**
     * Kept so that load() can create the TextView and apply its text appearance.
     */
    private final Context context;

    /**
     * Simple creator.
     */
    public RefreshBar(Context context) {
        super(context);
        this.context = context;
        load();
    }

    public RefreshBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        load();
    }

    public RefreshBar(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        this.context = context;
        load();
    }

    private void load() {
        final Drawable refreshIcon = this.getResources().getDrawable(R.drawable.ic_action_refresh_dark);
        TextView refreshButton = new TextView(context);
        refreshButton.setText(R.string.menu_refresh);
        // The intrinsic-bounds variant sets the icon's bounds itself, so no separate setBounds
        // call is needed.
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(refreshIcon, null, null, null);
        refreshButton.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.iconpanel_padding));
        refreshButton.setTextAppearance(context, R.style.TextMediumBold);
        // The label gets no click listener of its own, so taps are handled by the listener that
        // setListener attaches to the bar.
        addView(refreshButton);

        this.setBackgroundResource(R.drawable.bgpanel_active_topdiv);
        this.setGravity(Gravity.CENTER);
        this.setPadding(
                0,
                this.getResources().getDimensionPixelSize(R.dimen.iconpanel_padding_top),
                0,
                this.getResources().getDimensionPixelSize(R.dimen.iconpanel_padding_bottom));
    }

    /**
     * Attach a click listener to the view.
     * 
     * @param listener
     * @return chaining
     */
    public RefreshBar setListener(View.OnClickListener listener) {
        // Returns this, so the call can be chained right after the constructor.
        this.setOnClickListener(listener);
        return this;
    }
}
