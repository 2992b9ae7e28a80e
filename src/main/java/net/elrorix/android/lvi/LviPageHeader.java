/*
 * Shows a plain text page title as a list row: the inflated or recycled view is itself a TextView,
 * and getView just sets mTitle on it.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.elrorix.android.R;

public class LviPageHeader extends Lvi {

    public String mTitle;

    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.PAGEHEADER;
    }

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        TextView textView = null;
        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            textView = (TextView) inflater.inflate(R.layout.page_header_item, null);
        } else {
            // The recycled view is cast directly, so the adapter must hand back only views
            // inflated for this row.
            textView = (TextView) cv;
        }

        textView.setText(this.mTitle);
        return textView;
    }
}
// end of class
