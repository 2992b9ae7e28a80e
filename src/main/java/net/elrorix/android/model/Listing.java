package net.elrorix.android.model;

import com.elrorix.android.utils.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

import net.elrorix.android.FlixUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One performance of a movie at a theater. Built from a showtime entry: "date" is the start as
 * ISO local date-time ("2026-12-16T19:30:00"), "ticketUrl" the purchase link when tickets are
 * sold.
 */
public class Listing {
    /** Minutes after the start during which a performance still counts as not elapsed. */
    private static final int GRACE_MINUTES = 30;
    /** Starts before this hour belong to the previous evening's schedule. */
    private static final int LATE_NIGHT_END_HOUR = 4;

    public final long theaterId;
    public final String ticketUrl;
    private final Date mDate;
    private final String mDisplayTime;

    public Listing(long theaterId, JSONObject timeObj) throws JSONException {
        this.theaterId = theaterId;
        mDate = DateTimeHelper.parseIsoDateTimeIgnoreTimezone(timeObj.getString("date"));
        mDisplayTime = mDate == null ? null : DateTimeHelper.API_HOUR_PARSER.format(mDate);
        ticketUrl = timeObj.isNull("ticketUrl") ? null : FlixUtils.copyString(timeObj.optString("ticketUrl"));
    }

    /** The start; null when the date did not parse. */
    Date getDate() {
        return mDate;
    }

    /**
     * The start time as "hh:mm AM/PM", null when the date did not parse.
     */
    public String getDisplayTime() {
        return mDisplayTime;
    }

    /**
     * Start time and day, e.g. "7:30 PM Wednesday, Dec 16".
     */
    public String getDisplayTimeDate() {
        return mDate == null ? "" : DateTimeHelper.formatTimeWeekMonthDay(mDate);
    }

    /**
     * For a start after midnight, a note naming the evening it belongs to, e.g. "(Tuesday night)".
     * Null for other starts.
     */
    public String getMidnightDisclaimer() {
        if (mDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        if (cal.get(Calendar.HOUR_OF_DAY) >= LATE_NIGHT_END_HOUR) {
            return null;
        }
        cal.add(Calendar.DATE, -1);
        return "(" + DateTimeHelper.formatWeekMonthDay(cal.getTime()).split(",")[0] + " night)";
    }

    public boolean hasElapsed() {
        return hasElapsed(false);
    }

    /**
     * True once the start time has passed; with grace, only GRACE_MINUTES after it. A listing
     * without a date never elapses.
     */
    public boolean hasElapsed(boolean withGrace) {
        if (mDate == null) {
            return false;
        }
        long end = mDate.getTime() + (withGrace ? GRACE_MINUTES * 60 * 1000L : 0);
        return System.currentTimeMillis() > end;
    }
}
