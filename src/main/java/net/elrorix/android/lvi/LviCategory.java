/*
 * Shows a category heading as a plain TextView built in code rather than inflated from a layout.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LviCategory extends Lvi {

	public String mCategory;
	public String mFilter;

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.CATEGORY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		TextView categoryTextView;
		// New views get gravity, background, 20-pixel padding and text style once; recycled views
		// are cast to TextView and only have their text replaced.
		if (convertView == null) {
			categoryTextView = new TextView(activity);
			categoryTextView.setGravity(Gravity.CENTER_VERTICAL);
			categoryTextView.setBackgroundResource(2130837588);
			categoryTextView.setPadding(20, 20, 20, 20);
			categoryTextView.setTextAppearance(activity, 2131362052);
		} else {
			categoryTextView = (TextView) convertView;
		}
		categoryTextView.setText(mCategory);
		return categoryTextView;
	}
}
