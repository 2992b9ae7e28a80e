/*
 * Shows the user's location as a line of text, resolved from the current location through
 * LocationControl's geocoding, and makes the row open settings when the context supports it.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.SettingsPageLink;
import com.elrorix.android.utils.location.LocationControl;

import net.elrorix.android.R;

public class LviLocationPanel extends Lvi {

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.LOCATION_PANEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(2130903145, parent, false);
		}
		final TextView textView = (TextView) convertView.findViewById(R.id.location_text);

		LocationControl locationControl = DiWrap.elrorixComponent(activity).locationControl();

		Location location = locationControl.getCurrentUserThenRealLocation();

		// A null location or a zero latitude or longitude is treated as unknown and gets the fixed
		// fallback text in red.
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			// Determine the location from the Lat/Lng
			locationControl.getGeocodedLocation(location, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Address displayAddress = (Address) msg.obj;
					// On failure only the colour changes; any earlier text in the view stays.
					if (displayAddress == null) {
						// Location NOT Found
						textView.setTextColor(Color.RED);
					} else {
						textView.setText("Near " + LocationControl.getLocationDisplay(displayAddress));
						textView.setTextColor(Color.BLACK);
					}
					return true;
				}
			}), null);
		} else {
			textView.setText(2131230923);
			// Location NOT Found
			textView.setTextColor(Color.RED);
		}

		// Clicks open settings only when the context implements SettingsPageLink; otherwise no
		// listener is set here.
		if (activity instanceof SettingsPageLink) {
			convertView.setOnClickListener(((SettingsPageLink) activity).getStartSettingsClickListener());
		}
		return convertView;
	}
}
