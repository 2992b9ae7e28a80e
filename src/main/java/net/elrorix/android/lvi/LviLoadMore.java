/*
 * Shows a LoadMore view that is created in code and told on each bind which title and subtitle ids
 * to load.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.view.LoadMore;

public class LviLoadMore extends Lvi {

	public static enum Type {
		MOVIE, ACTOR
	};

	/**
	 * Exposed to other code; getView does not read it.
	 */
	public final Type type;

	private final String titleId;
	private final String subtitleId;

	public LviLoadMore(String titleId, String subtitleId, Type type) {
		this.titleId = titleId;
		this.subtitleId = subtitleId;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		if (convertView == null) {
			// A recycled view is cast to LoadMore, since only such views are created here, and
			// load runs again on every bind.
			convertView = new LoadMore(activity);
		}

		((LoadMore) convertView).load(titleId, subtitleId);

		return convertView;
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.LOAD_MORE;
	}
}
