package com.elrorix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;

import java.util.regex.Pattern;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.TicketInfoPage;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class ShowtimesHelper {

    /** One time such as "7:30" or "10:15 AM"; a times string joins them with ", ". */
    private static final Pattern TIMES = Pattern.compile(
            "\\d{1,2}:\\d{2}( ?[AaPp][Mm])?(, \\d{1,2}:\\d{2}( ?[AaPp][Mm])?)*");

    public static boolean isShowtimeValid(String timesString) {
        return timesString != null && TIMES.matcher(timesString.trim()).matches();
    }

    /** Greys the elapsed time from start to end. */
    public static void addElapsedShowtimeSpan(SpannableStringBuilder text, int start, int end, Context context) {
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_grey)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Starts buying the given time. A listing with a ticket URL opens the purchase page:
     * movietickets.com URLs in their own web view, others through the app's ticketing with the
     * device and user fields added. Without a listing the theater's ticket page is opened.
     */
    public static void onBuyClick(Theater theater, Showtimes showtimes, String showtime, Context context) {
        Listing listing = showtimes.getListing(showtime);
        if (listing != null && listing.ticketUrl != null) {
            boolean isMovieTickets = listing.ticketUrl.contains("movietickets.com");
            ElrorixComponent component = DiWrap.elrorixComponent(context);
            if (component != null) {
                component.ticketTracker().onBuyClick(!isMovieTickets, showtimes.mMovieTitle,
                        theater.getProperty("name"), showtime);
            }
            if (isMovieTickets) {
                Starter.launchMovieTicketsWebView(listing.ticketUrl, context);
            } else {
                Starter.launchElrorixTicketsWebView(ApiBuilder.ticketPurchaseUrl(listing), context);
            }
        } else {
            Intent i = new Intent(context, TicketInfoPage.class);
            i.putExtra("MOVIE_ID", showtimes.mMovieId);
            i.putExtra("id", theater.getId());
            i.putExtra("SHOWTIMES_TITLE", showtimes.mMovieTitle);
            context.startActivity(i);
        }
    }
}
