// Stand-in for the Fiksu app-store tracking SDK (no registry serves it). It keeps the purchase
// events it is given and uploads nothing.
package com.fiksu.asotracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FiksuTrackingManager {

    /** At most this many events are kept; the oldest are dropped first. */
    private static final int MAX_KEPT = 100;

    private static final List<String> sEvents = new ArrayList<String>();

    private FiksuTrackingManager() {
    }

    public static synchronized void uploadPurchaseEvent(Context context, String username, double price,
            String currency) {
        if (sEvents.size() >= MAX_KEPT) {
            sEvents.remove(0);
        }
        String event = "purchase user=" + username + " price=" + price + " " + currency;
        sEvents.add(event);
        Log.d("FiksuTrackingManager", "kept " + event);
    }
}
