/*
 * Shows a plain text message in a row whose inflated root is a TextView, reusing recycled views
 * and replacing only their text.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LviMessagePanel extends Lvi {

    /**
     * Public and read at bind time, so a change takes effect the next time the row is drawn.
     */
    public String mMessage;

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(2130903147, parent, false);
        }
        ((TextView) convertView).setText(mMessage);

        return convertView;
    }
}
