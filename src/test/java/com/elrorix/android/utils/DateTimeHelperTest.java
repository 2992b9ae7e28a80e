/*
 * Checks how API timestamps are parsed, with their zone offset or ignoring it, and how showtime
 * texts are validated and converted to 24-hour form.
 */
package com.elrorix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {

    /**
     * Gives the epoch time of a UTC wall-clock time. The month argument is 1-based and shifted to
     * Calendar's 0-based month, and clear() zeroes the seconds and millis.
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void apiTimestampsParseWithTheirZoneOrInLocalTime() {
        assertEquals(utc(2026, 12, 16, 19, 30) + 250,
                DateTimeHelper.parseIsoDateTime("2026-12-16T19:30:00.250+0000").getTime());
        // 19:30 at -0800 is 03:30 UTC on the next day.
        assertEquals(utc(2026, 12, 17, 3, 30), DateTimeHelper.parseIsoDateTime("2026-12-16T19:30:00-0800").getTime());
        // The +05:00 offset is dropped, so the wall-clock hour 19 is kept in the local zone.
        Date local = DateTimeHelper.parseIsoDateTimeIgnoreTimezone("2026-12-16T19:30:00+05:00");
        Calendar cal = Calendar.getInstance();
        cal.setTime(local);
        assertEquals(19, cal.get(Calendar.HOUR_OF_DAY));
        // A day-first date with slashes does not match the expected form, so parsing returns null
        // instead of throwing.
        assertNull(DateTimeHelper.parseIsoDate("16/12/2026"));
    }

    @Test
    public void showtimeTextsAreValidatedAndConvertedForTheTicketLinks() {
        assertTrue(ShowtimesHelper.isShowtimeValid("12:40, 03:50, 10:15 AM"));
        // A trailing comma with nothing after it makes the list invalid, as do plain words and
        // null.
        assertFalse(ShowtimesHelper.isShowtimeValid("12:40,"));
        assertFalse(ShowtimesHelper.isShowtimeValid("tonight"));
        assertFalse(ShowtimesHelper.isShowtimeValid(null));
        // 7:30 PM becomes 1930, and 12:15 AM becomes 0015 because the hour 12 AM maps to 00. Text
        // that is not a time comes back unchanged.
        assertEquals("1930", DateTimeHelper.formatShowtime("7:30 PM"));
        assertEquals("0015", DateTimeHelper.formatShowtime("12:15 AM"));
        assertEquals("soon", DateTimeHelper.formatShowtime("soon"));
    }
}
