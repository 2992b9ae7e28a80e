/*
 * Shows a clickable text label with an optional leading icon taken either from a drawable resource
 * or from an image URL loaded through the injected image wrapper into the text view.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.ImageWrapper;

import net.elrorix.android.R;

public class LviIconPanel extends Lvi {

    public int mDrawableResource;
    public String mDrawableUrl;
    public String mLabel;
    public View.OnClickListener mOnClickListener;

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.ICON_PANEL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(2130903144, parent, false);
        }
        TextView panelTextView = (TextView) convertView.findViewById(R.id.icon_panel_text);
        // A null label leaves whatever text the view already has, including a recycled row's.
        if (mLabel != null) {
            panelTextView.setText(mLabel);
        }

        // A non-zero resource wins over the URL; when neither is set the text view keeps its
        // current drawables.
        if (mDrawableResource != 0) {
            Drawable icon = activity.getResources().getDrawable(mDrawableResource);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // intrinsic size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            panelTextView.setCompoundDrawables(icon, null, null, null);
        } else if (mDrawableUrl != null) {
            DiWrap.elrorixComponent(activity).imageWrapper().loadInto(mDrawableUrl, new ImageWrapper.TextViewDrawableTarget(panelTextView));
        }

        // Set even when null, replacing any listener left on a recycled row.
        panelTextView.setOnClickListener(mOnClickListener);

        return convertView;
    }
}
