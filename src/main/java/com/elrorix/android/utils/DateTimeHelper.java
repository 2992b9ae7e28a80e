/*
 * Formats and parses the date and time strings that pass between the API and the screens. Shared
 * static SimpleDateFormat instances do the work. The single private instance only picks a 24-hour
 * or a 12-hour short-time pattern from the inherited isFrance flag. The ISO parsers choose their
 * pattern by looking for milliseconds at index 19. The Calendar helpers shift or truncate dates in
 * the default time zone. SimpleDateFormat is not thread-safe, so the shared formatters suit one
 * thread at a time, and mediumDateFormatter hands out a private clone instead.
 */
package com.elrorix.android.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper extends LocalizedHelper {
    /**
     * Set once in the constructor from isFrance and read only by shortTimeFormat.
     */
    private final DateFormat shortTimeFormatter;
    /**
     * Built during class initialization, so isFrance is read once, as it stands at that moment.
     */
    private static final DateTimeHelper INSTANCE = new DateTimeHelper();

    /**
     * Zero-padded 12-hour clock with an AM/PM marker, e.g. "07:30 PM".
     */
    public static final SimpleDateFormat API_HOUR_PARSER = new SimpleDateFormat(
            "hh:mm aa");

    /**
     * DISPLAY_HOUR_PARSER Type of display string parsing minus leading zero.
     */
    public static final SimpleDateFormat DISPLAY_HOUR_PARSER = new SimpleDateFormat(
            "h:mm aa");

    public static final SimpleDateFormat MONTH_DAY_SHORT_FORMATTER = new SimpleDateFormat(
            "MMM d");

    private static final SimpleDateFormat MONTH_DAY_FORMATTER = new SimpleDateFormat(
            "MMMM d");

    public static final SimpleDateFormat MONTH_DAY_YEAR_SHORT_FORMATTER = new SimpleDateFormat(
            "MMM d, yyyy");
    private static final SimpleDateFormat MONTH_DAY_YEAR_FORMATTER = new SimpleDateFormat(
            "MMMM d, yyyy");

    /**
     * A copy of MONTH_DAY_YEAR_SHORT_FORMATTER for the caller alone: models are parsed on several
     * background threads at once, and a shared formatter mixes up their dates.
     */
    public static DateFormat mediumDateFormatter() {
        return (DateFormat) MONTH_DAY_YEAR_SHORT_FORMATTER.clone();
    }

    public static final SimpleDateFormat DAY_IN_WEEK_FULL_FORMATTER = new SimpleDateFormat(
            "EEEE, MMMM d");
    public static final SimpleDateFormat DAY_IN_WEEK_MED_FORMATTER = new SimpleDateFormat(
            "EEEE, MMM d");

    public static final SimpleDateFormat DAY_IN_WEEK_SHORT_FORMATTER = new SimpleDateFormat(
            "E, MMM d");

    /** The day of the week alone, e.g. "Fri". */
    public static final SimpleDateFormat ONLY_DAY_IN_WEEK_FORMATTER = new SimpleDateFormat("EEE");

    /**
     * Digits only, with year then month then day and no separators.
     */
    public static final SimpleDateFormat YEAR_MONTH_DAY_FORMATTER = new SimpleDateFormat(
            "yyyyMMdd");

    public static final SimpleDateFormat API_DATE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static final SimpleDateFormat API_DATETIME_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss z");

    public static final SimpleDateFormat ISO_DATETIME_TIME_ZONE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZZ");

    private static final SimpleDateFormat ISO_DATETIME_IGNORE_TIME_ZONE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

    /**
     * ISO_FULL_DATETIME_TIME_ZONE_FORMATTER ISO date time with milliseconds and time zone.
     */
    private static final SimpleDateFormat ISO_FULL_DATETIME_TIME_ZONE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    /**
     * ISO_FULL_DATETIME_IGNORE_TIME_ZONE_FORMATTER ISO date time with milliseconds, without time zone.
     */
    private static final SimpleDateFormat ISO_FULL_DATETIME_IGNORE_TIME_ZONE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * The 24-hour pattern applies when isFrance is set; otherwise the pattern matches
     * API_HOUR_PARSER.
     */
    private DateTimeHelper() {
        // Prevent multiple instantiation
        if (isFrance) {
            shortTimeFormatter = new SimpleDateFormat("HH:mm");
        } else {
            shortTimeFormatter = new SimpleDateFormat("hh:mm aa");
        }
    }

    /**
     * Returns the API time unchanged unless isFrance is set. Then the time is parsed with
     * API_HOUR_PARSER and reformatted to 24-hour, e.g. "07:30 PM" becomes "19:30". A parse failure
     * is logged, and the input comes back unchanged.
     */
    public static String shortTimeFormat(String apiTime) {
        String result = apiTime;
        if (INSTANCE.isFrance) {
            Date dtTime = null;
            try {
                dtTime = API_HOUR_PARSER.parse(apiTime);
            } catch (ParseException pe) {
                Logger.w("FlxMain", "DateTimeHelper.shortTimeFormat", pe);
            }
            if (dtTime != null) {
                result = INSTANCE.shortTimeFormatter.format(dtTime);
            }
        }
        return result;
    }
    
    public static String formatWeekMonthDay(Date date) {
        return DAY_IN_WEEK_FULL_FORMATTER.format(date);
    }
    
    public static String formatTimeWeekMonthDay(Date date) {
        StringBuilder sb = new StringBuilder();
        // The time comes first, then one space, then the weekday and the short month and day.
        sb.append(DISPLAY_HOUR_PARSER.format(date));
        sb.append(" ");
        sb.append(DAY_IN_WEEK_MED_FORMATTER.format(date));
        return sb.toString();
    }

    public static String formatMonthDay(Date date) {
        return MONTH_DAY_FORMATTER.format(date);
    }

    public static String formatMonthDayYear(Date date) {
        return MONTH_DAY_YEAR_FORMATTER.format(date);
    }

    public static String formatTime(Date showtime) {
        return DISPLAY_HOUR_PARSER.format(showtime);
    }

    /**
     * A display time such as "7:30 PM" as 24-hour "HHmm" ("1930"), to follow a "yyyyMMdd" date;
     * text that does not parse comes back unchanged.
     */
    public static String formatShowtime(String displayTime) {
        try {
            // A fresh HHmm formatter is built on each call, so only DISPLAY_HOUR_PARSER is shared.
            return new SimpleDateFormat("HHmm").format(DISPLAY_HOUR_PARSER.parse(displayTime));
        } catch (ParseException pe) {
            Logger.w("FlxMain", "DateTimeHelper.formatShowtime", pe);
            return displayTime;
        }
    }

    public static boolean isToday(Date date) {
        // Both sides are truncated to midnight in the default time zone, so any time on the same
        // calendar day counts as today.
        return hoursToZero(date).equals(hoursToZero(new Date()));
    }

    public static Date parseIsoDate(String inIsoDate) {
        Date date = null;
        SimpleDateFormat isoDateFormatter = API_DATE_FORMATTER;
        try {
            // Only yyyy-MM-dd is matched; DateFormat.parse ignores any text after the date. A
            // failure is logged and returns null.
            date = isoDateFormatter.parse(inIsoDate);
        } catch (ParseException pe) {
            Logger.e("FlxMain", "DateTimeHelper.parseIsoDateTime " + inIsoDate, pe);
        }
        return date;
    }

    public static Date parseIsoDateTimeIgnoreTimezone(String isoDateTime) {
        Date date = null;
        SimpleDateFormat isoDateFormatter;
        // Index 19 is just past yyyy-MM-dd'T'HH:mm:ss, so a '.' there means milliseconds follow.
        if (useMsFormatter(isoDateTime)) {
            isoDateFormatter = ISO_FULL_DATETIME_IGNORE_TIME_ZONE_FORMATTER;
        } else {
            isoDateFormatter = ISO_DATETIME_IGNORE_TIME_ZONE_FORMATTER;
        }

        try {
            date = isoDateFormatter.parse(isoDateTime);
        } catch (ParseException pe) {
            Logger.e("FlxMain", "DateTimeHelper.parseIsoDateTimeIgnoreTimezone "
                    + isoDateTime, pe);
        }
        return date;
    }

    public static Date parseIsoDateTime(String isoDateTime) {
        Date date = null;
        SimpleDateFormat isoDateFormatter;
        if (useMsFormatter(isoDateTime)) {
            isoDateFormatter = ISO_FULL_DATETIME_TIME_ZONE_FORMATTER;
        } else {
            isoDateFormatter = ISO_DATETIME_TIME_ZONE_FORMATTER;
        }

        // The pattern is chosen before this rewrite, which leaves the first 23 characters
        // untouched, so the choice still holds.
        isoDateTime = checkTimezoneOffset(isoDateTime);
        
        try {
            date = isoDateFormatter.parse(isoDateTime);
        } catch (ParseException pe) {
            Logger.e("FlxMain", "DateTimeHelper.parseIsoDateTime " + isoDateTime, pe);
        }
        return date;
    }

    private static boolean useMsFormatter(String isoDateTime) {
        // The length test guards charAt on short input. A null input throws NullPointerException.
        return (isoDateTime.length() > 19) && (isoDateTime.charAt(19) == '.');
    }

    /**
     * Only a 24-character string with Z at index 23, the millisecond form, is rewritten, e.g.
     * "...:00.000Z" becomes "...:00.000+00:00". A trailing Z without milliseconds, 20 characters
     * long, passes through unchanged.
     */
    private static String checkTimezoneOffset(String isoDateTime) {
        // Replace a trailing 'Z' (UTC) with +00:00
        return (isoDateTime.length() == 24) && (isoDateTime.charAt(23) == 'Z') ? 
                isoDateTime.substring(0, 23) + "+00:00" : isoDateTime;
    }

    /**
     * Subtract one day from the given date
     */
    public static Date minusOneDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.DATE steps one calendar day, so across a daylight-saving change the result can
        // be 23 or 25 hours earlier.
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Subtract hours from the given date
     */
    public static Date minusHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A negative hours value moves the date forward.
        cal.add(Calendar.HOUR, hours * -1);
        return cal.getTime();
    }

    /**
     * Add hours to the given date
     */
    public static Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, hours);
        return cal.getTime();
    }

    /**
     * Set hours, minutes, seconds, and milliseconds to zero
     */
    public static Date hoursToZero(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also fall to midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
