/*
 * Shows a caller-supplied styled message in a horizontal panel list item, with an optional click
 * listener.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.elrorix.android.R;

/**
 *  This LVI is a panel with a spanned message in it.  The click listener is supplied by the caller.
*/
public class LviSpannedMessagePanel extends Lvi {

    private Spanned mMessage;
    private View.OnClickListener mClickListener;

    public LviSpannedMessagePanel(Spanned message, View.OnClickListener clickListener) {
        mMessage = message;
        mClickListener = clickListener;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // The circle_panel_hor layout's root must be a TextView, because the inflated view itself
        // is cast and given the message.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.circle_panel_hor, parent, false);
        }
        
        TextView panel = (TextView) convertView;
        panel.setText(mMessage);
        // A null listener leaves any click listener already on a recycled view in place.
        if (mClickListener != null) convertView.setOnClickListener(mClickListener);

        return convertView;
    }

}
