/*
 * Feeds a ListView from a list of Lvi items and hands each item the job of building its own row
 * and reporting its view type. Every item's getView receives refreshHandler. Any message sent to
 * that handler makes the adapter call notifyDataSetChanged, which redraws the visible rows.
 */
package net.elrorix.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;

public class LviListPageAdapter extends BaseAdapter {
    public static final int ITEM_HASH_VIEW_TYPE_KEY = 0;
    public static final int ITEM_HASH_MAINLINE = 1;
    public static final int ITEM_HASH_SUBLINE = 2;
    public static final int ITEM_HASH_IMAGE_URL = 3;

    ElrorixActivity mContext;
    protected ArrayList<Lvi> mData;
    private boolean mRefreshAd = true;

    public LviListPageAdapter(ElrorixActivity context, ArrayList<Lvi> data) {
        mContext = context;
        // The list is kept by reference, so the caller's later changes appear after the next
        // notifyDataSetChanged.
        mData = data;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void setAdRefresh(boolean refreshAd) {
        mRefreshAd = refreshAd;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Lvi lvi = mData.get(position);

        convertView = lvi.getView(position, convertView, parent, mContext, refreshHandler);
        return convertView;
    }

    /**
     * The ordinal falls in the range 0 to values().length - 1, which matches getViewTypeCount as
     * the ListView requires.
     */
    public int getItemViewType(int position) {
        Lvi lvi = mData.get(position);
        return lvi.getItemViewType().ordinal();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public int getViewTypeCount() {
        // One view type for each Lvi type.
        return LviAdapter.LviType.values().length;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs are not stable when items are inserted or removed.
        return position;
    }

    /**
     * Created without a Looper argument, the handler binds to the thread that constructs the
     * adapter. notifyDataSetChanged therefore runs there, whichever thread sends the message, and
     * the message content is ignored.
     */
    public Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };
}
