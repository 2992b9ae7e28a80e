// Stand-in for the Krux Android SDK's event aggregator (no registry serves that SDK). It keeps the
// configuration, page views and events it is given and sends nothing over the network; with no
// server no segments arrive, so the segments callback is kept but not called.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class KruxEventAggregator {

    /** At most this many page views and events are kept; the oldest are dropped first. */
    private static final int MAX_KEPT = 100;

    private static Context sContext;
    private static String sConfigId;
    private static KruxSegments sSegmentsCallback;
    private static boolean sDebug;
    private static final List<String> sTracked = new ArrayList<String>();

    private KruxEventAggregator() {
    }

    public static synchronized void initialize(Context context, String configId, KruxSegments segmentsCallback,
            boolean debug) {
        sContext = context == null ? null : context.getApplicationContext();
        sConfigId = configId;
        sSegmentsCallback = segmentsCallback;
        sDebug = debug;
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        keep("page " + pageName + " " + pageAttributes + " user " + userAttributes);
    }

    public static void fireEvent(String eventUid, Bundle eventAttributes) {
        keep("event " + eventUid + " " + eventAttributes);
    }

    private static synchronized void keep(String entry) {
        if (sConfigId == null) {
            Log.w("KruxEventAggregator", "not initialized, dropped: " + entry);
            return;
        }
        if (sTracked.size() >= MAX_KEPT) {
            sTracked.remove(0);
        }
        sTracked.add(entry);
        if (sDebug) {
            Log.d("KruxEventAggregator", sConfigId + ": " + entry);
        }
    }
}
