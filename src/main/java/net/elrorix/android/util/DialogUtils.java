package net.elrorix.android.util;

import android.content.Context;

import com.elrorix.android.utils.DateTimeHelper;

import java.util.Calendar;

import net.elrorix.android.R;

public class DialogUtils {

    /** Showtimes can be picked for today and the next six days. */
    private static final int SHOWTIMES_DAYS = 7;

    /**
     * The labels of the showtimes date choices; the index is the day offset from today. Index 0
     * is "Today", the others read like "Friday, Mar 7".
     */
    public static CharSequence[] getShowtimesDateOptions(Context context) {
        CharSequence[] options = new CharSequence[SHOWTIMES_DAYS];
        Calendar day = Calendar.getInstance();
        options[0] = context.getString(R.string.today);
        for (int i = 1; i < SHOWTIMES_DAYS; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            options[i] = DateTimeHelper.DAY_IN_WEEK_MED_FORMATTER.format(day.getTime());
        }
        return options;
    }
}
