/*
 * Shows a loading row with fixed content, inflated once per view and returned unchanged when
 * recycled, since nothing in it varies per item.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LviEndlessLoading extends Lvi {

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(2130903112, parent, false);
		}
		return convertView;
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.LOAD_ENDLESS;
	}
}
