/*
 * Shows a styled message whose link spans can be tapped; the inflated layout's root must itself be
 * a TextView.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LviMessageLink extends Lvi {

	private Spanned mMessage;

	public LviMessageLink(Spanned message) {
		mMessage = message;
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.MESSAGELINK;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		// Inflated once and reused when recycled; the movement method set below is what lets taps
		// on URL spans in the message open their links.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(2130903146, parent, false);
		}
		((TextView)convertView).setText(mMessage);
		((TextView)convertView).setMovementMethod(LinkMovementMethod.getInstance());
		return convertView;
	}
}
