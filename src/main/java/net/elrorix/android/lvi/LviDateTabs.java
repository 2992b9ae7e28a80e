/*
 * Renders a strip of seven day tabs starting at a start date and keeps the chosen day in the
 * application's shared showtimes date. The constructor works out which tab is selected; getView
 * labels every tab, wires click listeners and highlights the selected one; a click runs selectTab,
 * which stores the new date, moves the highlight and sends message 0 to the constructor's refresh
 * handler. The tab arrays exist only after getView, and setColors changes nothing before then.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.DateTimeHelper;
import com.google.android.gms.tagmanager.Container;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;

public class LviDateTabs extends Lvi {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d");
	private static final SimpleDateFormat DAY_OF_WEEK_FORMAT = new SimpleDateFormat("E");

	private final Context activity;
	/**
	 * Date of tab 0; each later tab is one calendar day after the previous one.
	 */
	private final Date startDate;
	private final boolean hasTickets;
	private final boolean flixTicketing;
	private final boolean showSeperator;
	private final int selectedTextColor;
	private final int selectedBgColor;
	private final int unselectedTextColor;
	private final int unselectedBg;
	private final Handler refreshHandler;

	/**
	 * Index of the highlighted tab; set from the constructor's day offset and updated by
	 * selectTab.
	 */
	private int oldPos = 0;
	private boolean scrollToEnd = false;
	private boolean isTablet = false;
	private HorizontalScrollView scrollView;
	private View[] showtimeButtons;
	private TextView[] showtimeDates;
	private TextView[] showtimeDays;
	private TextView ticketProviderText;

	public LviDateTabs(Context activity, Date targetDate, boolean hasTics, boolean flxTics, boolean showSeperator, final Handler refreshHandler) {
		this.activity = activity;
		this.hasTickets = hasTics;
		this.flixTicketing = flxTics;
		this.showSeperator = showSeperator;
		this.selectedTextColor = Color.WHITE;
		this.selectedBgColor = activity.getResources().getColor(2131624024);
		this.unselectedTextColor = Color.BLACK;
		this.unselectedBg = 2130838157;
		this.refreshHandler = refreshHandler;

		Date date;
		// A given target date becomes both the selected day and tab 0; without one, tab 0 is
		// today's showtimes date and the stored showtimes date picks the tab.
		if(targetDate != null) {
			date = DateTimeHelper.hoursToZero(targetDate);
			startDate = date;
		} else {
			date = DateTimeHelper.hoursToZero(ElrorixApplication.getShowtimesDate());
			startDate = ElrorixApplication.getTodaysShowtimesDate();
		}

		// Number of whole days between the first tab and the selected date
		final int dayDiff = (int) (((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / DateUtils.DAY_IN_MILLIS) - ((startDate.getTime() + TimeZone.getDefault().getOffset(startDate.getTime())) / DateUtils.DAY_IN_MILLIS));

		// If more than a week ahead, default to today
		if (dayDiff >= 7) {
			// Seven or more days ahead falls outside the strip, so tab 0 is selected and the
			// shared showtimes date is reset to match it.
			oldPos = 0;
			ElrorixApplication.setShowtimesDate(startDate);
		} else {
			// Both dates are shifted by the default time zone's offset before dividing by a day's
			// millis, so they count local days: tab 0 on the 10th and a selection on the 12th give
			// 2. A selection before tab 0 gives a negative value, which setColors treats as tab 0.
			oldPos = dayDiff;
		}

		// flag to focus last visible day
		if (oldPos >= 4) {
			// Tabs 4 to 6 may lie past the visible width; getView consumes this flag once to
			// scroll the strip to its end.
			scrollToEnd = true;
		}
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.DATE_PANEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(activity);
			convertView = li.inflate(2130903143, parent, false);
		}

		// Show the separator only when requested.
		View seperator = convertView.findViewById(R.id.showtimes_seperator);
		if (seperator != null) {
			seperator.setVisibility(showSeperator ? View.VISIBLE : View.GONE);
		}

		int padding = activity.getResources().getDimensionPixelSize(2131493094);
		// Spacing is 1.6 times the padding, so 10 px padding gives 16 px, and it is applied to the
		// whole row only when isTablet is set.
		int spacing = (int) (padding * 1.6f);
		if (isTablet) {
			convertView.setPadding(spacing, spacing, spacing, spacing);
		}

		ticketProviderText = (TextView) convertView.findViewById(R.id.ticket_provider_text);
		if (hasTickets) {
			ticketProviderText.setVisibility(View.VISIBLE);
			GaTagManager tm = DiWrap.elrorixComponent(activity).gaTagManager();
			Container container = tm.getContainer();
			String ticketText = "";
			if (container != null) {
				ticketText = container.getString("theaters.ticketText");
			}
			// The provider line shows only when tickets exist, the ticketing flag is set and the
			// tag manager container yields non-empty text; a missing container leaves the text
			// empty and hides the line.
			if (flixTicketing && !ticketText.equals("")) {
				ticketProviderText.setText(ticketText);
			} else {
				ticketProviderText.setVisibility(View.GONE);
			}
		} else {
			ticketProviderText.setVisibility(View.GONE);
		}

		scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scroll_view);

		// The arrays are rebuilt on every bind so they point at the views of the row just
		// returned, which the click listener and setColors then use.
		showtimeButtons = new View[7];
		showtimeDates = new TextView[7];
		showtimeDays = new TextView[7];

		// Today is compared as formatted MMM d text, so the tab whose label matches today's
		// showtimes date shows TODAY instead of a weekday.
		final String todayDate = DATE_FORMAT.format(ElrorixApplication.getTodaysShowtimesDate()).toUpperCase();

		// The tab views are looked up by name, with the tab index appended
		// (showtimes_button_0, showtimes_button_1, ...)
		Calendar tempCal = Calendar.getInstance();
		tempCal.setTime(startDate);
		for (int i = 0; i < 7; i++) {
			// Each tab's views are found by resource name at run time, so the layout must define
			// button, date and day ids for every index from 0 to 6.
			showtimeButtons[i] = convertView.findViewById(this.activity.getResources().getIdentifier("showtimes_button_" + i, "id", this.activity.getPackageName()));
			showtimeDates[i] = (TextView) convertView.findViewById(this.activity.getResources().getIdentifier("showtimes_date_" + i, "id", this.activity.getPackageName()));
			showtimeDays[i] = (TextView) convertView.findViewById(this.activity.getResources().getIdentifier("showtimes_day_" + i, "id", this.activity.getPackageName()));
			String date = DATE_FORMAT.format(tempCal.getTime()).toUpperCase();
			String dayOfWeek = DAY_OF_WEEK_FORMAT.format(tempCal.getTime()).toUpperCase();
			showtimeButtons[i].setOnClickListener(new DateClickListener());
			showtimeDates[i].setText(date);
			showtimeDays[i].setText(date.equals(todayDate) ? "TODAY" : dayOfWeek);
			showtimeDates[i].setTextColor(unselectedTextColor);
			showtimeDays[i].setTextColor(unselectedTextColor);
			// Every tab starts unselected here; setColors below then highlights only the current
			// one.
			showtimeButtons[i].setBackgroundResource(unselectedBg);
			showtimeButtons[i].setPadding(padding, padding, padding, padding);
			tempCal.add(Calendar.DATE, 1);
		}

		// Passing oldPos twice just highlights the selected tab, with out-of-range positions such
		// as a negative offset mapped to tab 0.
		setColors(oldPos, oldPos);

		// scroll to last visible day (if necessary)
		if (scrollToEnd) {
			// Posted so it runs after layout, when the scroll view's width is known; the flag is
			// cleared so later binds do not scroll again.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(scrollView.getLeft() + scrollView.getWidth(), 0);
				}
			});
			scrollToEnd = false;
		}

		return convertView;
	}

	private void selectTab(int pos) {
		Calendar date = Calendar.getInstance();
		date.setTime(startDate);
		date.add(Calendar.DATE, pos);
		// The shared showtimes date is written on every click, even a repeat of the current tab;
		// tab 3 with a start on the 10th stores the 13th.
		ElrorixApplication.setShowtimesDate(date.getTime());
		setColors(oldPos, pos);

		// Only a changed tab triggers a refresh, so tapping the selected day again sends nothing
		// to the handler.
		if (pos != oldPos) {
			// only refresh on new selection
			oldPos = pos;
			if (activity != null) {
				// Uses the handler given to the constructor, not the one passed to getView.
				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	private void setColors(int oldTab, int newTab) {
		// Out-of-range indices fall back to tab 0 instead of overrunning the seven-slot arrays.
		if (oldTab < 0 || oldTab >= 7) {
			oldTab = 0;
		}
		if (newTab < 0 || newTab >= 7) {
			newTab = 0;
		}

		// Null before the first getView; the highlight is then applied when getView runs.
		if (showtimeDays != null) {
			// The old tab gets the background resource back, while the new tab gets a solid
			// colour.
			showtimeButtons[oldTab].setBackgroundResource(unselectedBg);
			showtimeDates[oldTab].setTextColor(unselectedTextColor);
			showtimeDays[oldTab].setTextColor(unselectedTextColor);

			showtimeButtons[newTab].setBackgroundColor(selectedBgColor);
			showtimeDates[newTab].setTextColor(selectedTextColor);
			showtimeDays[newTab].setTextColor(selectedTextColor);
		}
	}

	private class DateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Matches the clicked view's id against the current tab array to find its index.
			int id = v.getId();
			for (int i = 0; i < 7; i++) {
				if (id == showtimeButtons[i].getId()) {
					if (i != oldPos) {
						// The tracker is told only about a newly chosen day, but selectTab still
						// runs for a repeat tap.
						DiWrap.elrorixComponent(activity).theaterTracker().onDateSelect(i);
					}
					selectTab(i);
					return;
				}
			}
			// A click from a view with no matching id selects tab 0.
			selectTab(0);
		}
	}
}
