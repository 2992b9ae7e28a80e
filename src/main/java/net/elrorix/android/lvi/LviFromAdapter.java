/*
 * Lets a row in this list show one fixed item of a separate Adapter by delegating view creation to
 * it.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

// Lvi whose view comes from another adapter's getView().
public class LviFromAdapter extends Lvi {

    private final Adapter mAdapter;
    private final int mDataItemPos;

    public LviFromAdapter(Adapter adapter, int dataItemPos) {
        mAdapter = adapter;
        mDataItemPos = dataItemPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // The list position is ignored in favour of the stored item index, and the recycled view
        // is handed to the wrapped adapter to reuse or replace.
        return mAdapter.getView(mDataItemPos, convertView, parent);
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MAGIC;
    }
}
