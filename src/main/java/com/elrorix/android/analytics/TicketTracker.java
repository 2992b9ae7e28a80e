/*
 * Tracks a ticket purchase funnel. onBuyClick saves the movie, theater and showtime in static
 * fields, and formatTitle builds every later step's title from them. If a step is tracked before
 * any buy click, the title contains the text "null". trackTicketsFlow maps movietickets.com page
 * URLs to funnel steps, and trackFlixTicketsPage turns a JSON payload into a custom screen view.
 * The static fields are shared by all TicketTracker instances.
 */
package com.elrorix.android.analytics;

import com.elrorix.android.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketTracker {

    private Trackers mTracker;

    public TicketTracker(Trackers tracker) {
        mTracker = tracker;
    }

    private static String formatTitle() {
        // Example: movie "Up", theater "Rex" and showtime "7:00" give "Up In Rex At 7:00".
        return lastMovieTitle + " In " + lastTheaterName + " At " + lastShowtime;
    }

    private static String lastMovieTitle;
    private static String lastTheaterName;
    private static String lastShowtime;
    private static String lastMovieTicketsUrl;

    public void onBuyClick(boolean isFlxTicketing, String movie,
            String theater, String showtime) {
        lastMovieTitle = movie;
        lastTheaterName = theater;
        lastShowtime = showtime;
        final String prefix = isFlxTicketing ? "/flixstertickets/" : "/movietickets/";
        mTracker.track(prefix + "purchase", formatTitle());
        // Clearing the remembered URL lets a completion page after this buy click be counted
        // again.
        lastMovieTicketsUrl = null;
    }

    public void trackTicketsFlow(String url) {
        // The branches are checked in order with contains, and these pages always report the
        // movietickets prefix (false). Every page except the completion page clears
        // lastMovieTicketsUrl, so a later completion is counted once more.
        if (url.contains("mobile.movietickets.com/purchase.asp")) {
            lastMovieTicketsUrl = null;
            onPurchaseSelect(false);
        } else if (url.contains("mobile.movietickets.com/purchase2.asp")) {
            lastMovieTicketsUrl = null;
            onPurchasePayment(false);
        } else if (url.contains("mobile.movietickets.com/purchase3.asp")) {
            lastMovieTicketsUrl = null;
            onPurchaseConfirm(false);
        } else if (url.contains("mobile.movietickets.com/xaction.asp")) {
            // Track the completion only once until another page is seen
            if (lastMovieTicketsUrl == null) {
                lastMovieTicketsUrl = "mobile.movietickets.com/xaction.asp";
                onPurchaseComplete(false);
            }
        } else {
            lastMovieTicketsUrl = null;
        }
    }

    public void trackFlixTicketsPage(String gaData) {
        JSONObject gaJson;
        try {
            gaJson = new JSONObject(gaData);
        } catch (JSONException e) {
            Logger.w("FlxGa", "TicketTracker.trackFlixTicketsPage Cannot create JSON Object");
            Logger.w("FlxGa", e);
            return;
        }
        String page = gaJson.optString("page");
        // A missing or empty page ends the call without tracking anything.
        if ((page == null) || (page.equals(""))) {
            return;
        }
        JSONObject extraTagsJson = gaJson.optJSONObject("additionalTags");
        Map<String, Object> extraTags = new HashMap<String, Object>();
        if (extraTagsJson != null) {
            // Each additional tag value is stored as its string form from optString, so a number
            // such as 5 arrives as "5".
            for (Iterator<?> iter = extraTagsJson.keys(); iter.hasNext();) {
                String key = (String) iter.next();
                extraTags.put(key, extraTagsJson.optString(key));
            }
        }
        // The path comes from the JSON, while the title still comes from the fields saved by the
        // last onBuyClick.
        mTracker.trackCustomScreenView(page, formatTitle(), extraTags);
    }

    public void onPurchaseSelect(boolean isFlxTicketing) {
        final String prefix = isFlxTicketing ? "/flixstertickets/" : "/movietickets/";
        mTracker.track(prefix + "purchase-select", formatTitle());
    }

    public void onPurchasePayment(boolean isFlxTicketing) {
        final String prefix = isFlxTicketing ? "/flixstertickets/" : "/movietickets/";
        mTracker.track(prefix + "purchase-payment", formatTitle());
    }

    public void onPurchaseConfirm(boolean isFlxTicketing) {
        final String prefix = isFlxTicketing ? "/flixstertickets/" : "/movietickets/";
        mTracker.track(prefix + "purchase-confirm", formatTitle());
    }

    public void onPurchaseComplete(boolean isFlxTicketing) {
        final String prefix = isFlxTicketing ? "/flixstertickets/" : "/movietickets/";
        mTracker.track(prefix + "purchase-complete", formatTitle());
    }

}
