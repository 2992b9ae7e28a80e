/*
 * Adapts a list of Lvi items to an Android list view, with each row's view built by the item
 * itself from the Main context and this adapter's refresh handler. Row view types come from the
 * ordinal of each item's LviAdapter.LviType, and the type count is the size of that enum. An item
 * can post any message to the handler to make the whole list redraw.
 */
package com.elrorix.android.activity.hc;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;

public class LviListFragmentAdapter extends BaseAdapter {
    public static final int ITEM_HASH_VIEW_TYPE_KEY = 0;
    public static final int ITEM_HASH_MAINLINE = 1;
    public static final int ITEM_HASH_SUBLINE = 2;
    public static final int ITEM_HASH_IMAGE_URL = 3;
        
    Main mContext;
    protected ArrayList<Lvi> mData;
    
    /**
     * Redraws the list when an item asks for a refresh.
     */
    public Handler refreshHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// The message content is ignored; any message triggers the redraw on the looper of the
    		// thread that created the adapter.
    		notifyDataSetChanged();
    	}
    };
    
    public LviListFragmentAdapter(Main context, ArrayList<Lvi> data) {
       mContext = context;
       mData = data;
    }

    @Override
	public boolean areAllItemsEnabled() {                   
		// Returning false makes the list ask isEnabled for each position instead of treating every
		// row as clickable.
		return false;                                                            
	}     
    
    private boolean mRefreshAd = true;
	public void setAdRefresh(boolean newValue) {
    	mRefreshAd = newValue;
    }
	
    @Override
	@SuppressWarnings("rawtypes")
	public View getView(int position, View convertView, ViewGroup parent) {
    	Lvi lvi = mData.get(position);
        return lvi.getView(position, convertView, parent, mContext, refreshHandler);
    }

    @Override
    public int getItemViewType(int position) {
    	Lvi lvi = mData.get(position);
        // An ordinal is always below getViewTypeCount because that count is the number of LviType
        // values.
        return lvi.getItemViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
    	return LviAdapter.LviType.values().length;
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
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

}
