package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class is used in instances when we are given a view that needs to be included in the list.
 * The view is wrapped in an Lvi on the spot.
 */
public class LviWrapper extends Lvi {

    /**
     * Wraps an existing View as a list item under a caller-chosen view type.
     */
    private final View view;
    private final LviAdapter.LviType viewType;
    private LviWrapper(final View v, final LviAdapter.LviType viewType) {
        this.view = v;
        this.viewType = viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // The same view is always returned and convertView is ignored, so the wrapped view is
        // never reused by another item.
        return view;
    }

    /**
     * This is the only way to create a wrapper, since the constructor is private.
     */
    public static Lvi convertToLvi(final View v, final LviAdapter.LviType viewType) {
        return new LviWrapper(v, viewType);
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return viewType;
    }

}
