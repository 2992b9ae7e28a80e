/*
 * Feeds a list of LockerRight objects to a grid, drawing each one as a MovieCollectionItem view
 * that is reset and reused when the grid recycles it.
 */
package net.elrorix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.elrorix.android.model.LockerRight;

public class LockerRightGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<LockerRight> rights;
	
	public LockerRightGridViewAdapter(Context context, List<LockerRight> rights) {
		this.context = context;
		this.rights = rights;
	}
	
	/**
	 * A recycled view of another type is ignored and a new MovieCollectionItem is built; reset
	 * clears a reused view before load fills it for this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// work w/ currently inflated view
		if (convertView != null && (convertView instanceof MovieCollectionItem)) {
			((MovieCollectionItem) convertView).reset();
		}
		// or inflate a new one
		else {
			convertView = new MovieCollectionItem(context);
		}
		((MovieCollectionItem) convertView).load(rights.get(position));
		return convertView;
	}

	@Override
	public int getCount() {
		return rights.size();
	}

	@Override
	public Object getItem(int position) {
		return rights.get(position);
	}

	/**
	 * The id is just the position, so ids change whenever the list order changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
