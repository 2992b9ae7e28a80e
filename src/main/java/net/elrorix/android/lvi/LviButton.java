/*
 * Renders a single tappable text button whose label, click action and layout choice are fixed at
 * construction.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.R;

public class LviButton extends Lvi {

	private final String lviButtonMessage;
	private final View.OnClickListener lviButtonClick;
	private final boolean lviIsMaterial;

	public LviButton(String message, View.OnClickListener clickAction, boolean isMaterial) {
		lviButtonMessage = message;
		lviButtonClick = clickAction;
		lviIsMaterial = isMaterial;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		if (convertView == null) {
			// The material flag picks the layout only when inflating; a recycled view keeps
			// whichever layout it was created with.
			convertView = LayoutInflater.from(activity).inflate(
					lviIsMaterial ? 2130903142 : 2130903141, parent, false);
		}

		TextView button = (TextView) convertView.findViewById(R.id.button);
		button.setText(lviButtonMessage);
		button.setClickable(true);
		// Set on every bind so a recycled row calls this item's action, not the previous one's.
		button.setOnClickListener(lviButtonClick);

		return convertView;
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.BUTTON;
	}
}
