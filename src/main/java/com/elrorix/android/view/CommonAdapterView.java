package com.elrorix.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view that lays out all rows of an adapter at once (no scrolling or recycling), limited to a
 * number of rows, with an optional last item such as a "more" button.
 */
public interface CommonAdapterView {

    /**
     * Makes the view that fills the last slot.
     */
    interface LastItem {
        View getLastItem(ViewGroup parent);
    }

    /**
     * @param onlyIfMoreItemsAvailable show the last item only when the adapter has more items than
     *        fit
     */
    void setLastItem(LastItem lastItem, boolean onlyIfMoreItemsAvailable);

    void setLastItem(View lastItem, boolean onlyIfMoreItemsAvailable);

    /**
     * Rebuilds the rows from the adapter; null clears them.
     */
    void setAdapter(Adapter adapter);

    int getRowCount();

    void setRowCount(int rowCount);

    void setVisibility(int visibility);
}
