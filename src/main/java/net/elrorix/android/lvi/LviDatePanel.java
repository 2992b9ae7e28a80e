/*
 * Builds the list row that shows which showtimes day is selected. The gap in whole days between
 * today and the application's showtimes date picks a label from the date options list, and the
 * stored click listener is attached to the row.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.utils.Logger;

import java.util.Calendar;
import java.util.Date;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.util.DialogUtils;

public class LviDatePanel extends Lvi {

    /**
     * Attached to the whole row on every getView call; null leaves the row with no listener.
     */
    public View.OnClickListener mOnClickListener;

    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.DATE_PANEL;
    }

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        Logger.d("FlxMain", "LviDatePanel.getView position:" + position + " convertView:" + cv);

        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            cv = inflater.inflate(R.layout.lvi_datepanel, parent, false);
        }

        final Date showtimesDate = ElrorixApplication.getShowtimesDate();
        Logger.d("FlxMain", "LviDatePanel.getView showtimes date:" + showtimesDate);
        final Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's local midnight; both ends are cut to midnight so only the calendar day counts.
        final long todayEpoch = calendar.getTimeInMillis();
        calendar.setTime(showtimesDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long targetEpoch = calendar.getTimeInMillis();
        // Three hours of slack before rounding down to whole days
        final long days = (long) Math.floor((targetEpoch - todayEpoch + (3 * DateUtils.HOUR_IN_MILLIS))
                / (double) DateUtils.DAY_IN_MILLIS);
        final CharSequence[] showtimeOptions = DialogUtils
                .getShowtimesDateOptions(activity);
        TextView textView = (TextView) cv.findViewById(R.id.lvi_datepanel_text);
        // For example, a showtimes date one day ahead across a daylight-saving change that
        // shortens the day gives a 23-hour gap; the slack makes it 26 hours, which floors to day 1
        // instead of 0. A past date (negative) or one beyond the options leaves the text
        // unchanged.
        if (days >= 0 && showtimeOptions.length > days) {
            textView.setText(showtimeOptions[(int) days]);
        }
        cv.setOnClickListener(this.mOnClickListener);
        return cv;
    }
}
// end of class
