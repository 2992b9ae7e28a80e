package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list view item: one row of an LviAdapter list, which builds its own view and names its view
 * type, so rows of one type can recycle each other's views.
 */
public abstract class Lvi {

    private boolean mSelected;

    /**
     * @param refreshHandler any message sent to it makes the adapter rebind the whole list
     */
    public abstract View getView(int position, View convertView, ViewGroup parent, Context activity,
            Handler refreshHandler);

    public abstract LviAdapter.LviType getItemViewType();

    /**
     * A selected row (e.g. the movie shown beside the list on a tablet) is drawn selected.
     */
    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
