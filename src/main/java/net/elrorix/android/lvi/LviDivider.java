/*
 * Produces a divider row, inset or full-width, optionally with a background resource replacing the
 * layout's own.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LviDivider extends Lvi {

	private boolean mIsInset;
	private int mBackgroundRes;

	/**
	 * The chained constructors default to a full-width divider and a background of 0, which keeps
	 * the layout's own background.
	 */
	public LviDivider() {
		this(false);
	}

	public LviDivider(boolean isInset) {
		this(isInset, 0);
	}

	public LviDivider(boolean isInset, int backgroundRes) {
		this.mIsInset = isInset;
		this.mBackgroundRes = backgroundRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call; convertView is not reused.
		View v = li.inflate(mIsInset ? 2130903158 : 2130903156, parent, false);
		if (mBackgroundRes != 0) {
			v.setBackgroundResource(mBackgroundRes);
		}
		return v;
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.DIVIDER;
	}
}
