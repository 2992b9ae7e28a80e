/*
 * Builds a search row with a query field and a search button. The button carries the EditText as
 * its tag, so the click listener can read the query from the clicked view, and the editor action
 * listener handles the keyboard's action key.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.elrorix.android.R;

public class LviSearchPanel extends Lvi {

    public String mHint;
    public View.OnClickListener mOnClickListener;
    public TextView.OnEditorActionListener mOnEditorActionListener;

    public LviSearchPanel() {
    }

    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.DATE_PANEL;
    }

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            cv = inflater.inflate(R.layout.lvi_searchpanel, parent, false);
        }
        EditText query = (EditText) cv.findViewById(R.id.search_query);
        ImageButton button = (ImageButton) cv.findViewById(R.id.search_button);
        button.setTag(query);
        button.setOnClickListener(this.mOnClickListener);
        query.setOnEditorActionListener(this.mOnEditorActionListener);
        // With no hint set, a recycled row keeps the hint it already had, from the layout or an
        // earlier item.
        if (null != this.mHint) {
            query.setHint(this.mHint);
        }
        return cv;
    }
}
// end of class
