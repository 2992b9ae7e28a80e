package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over Lvi items: each item builds its own row and reports its own view type.
 */
public class LviAdapter extends BaseAdapter {

    /**
     * The row kinds; rows of one kind recycle each other's views.
     */
    public enum LviType {
        MOVIE, MOVIE_ROW, MOVIE_CLIP, ACTOR, THEATER, SHOWTIMES, CATEGORY, PAGEHEADER, SUBHEADER,
        FOOTER, DIVIDER, BUTTON, MESSAGE, MESSAGELINK, MESSAGEVIEW, ICON_PANEL, LOCATION_PANEL,
        DATE_PANEL, LOAD_MORE, LOAD_ENDLESS, ADVIEW, ADVIEW_PADDING, MAGIC, NEWSITEM, USERPROFILE
    }

    private final Context mContext;
    private final List<Lvi> mData;

    public LviAdapter(Context context, List<Lvi> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Bound to the thread that creates the adapter; any message posted to it triggers
     * notifyDataSetChanged there.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mData.get(position).getView(position, convertView, parent, mContext, refreshHandler);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return LviType.values().length;
    }

    /**
     * As in LviListPageAdapter: rows are not promised to be all enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
