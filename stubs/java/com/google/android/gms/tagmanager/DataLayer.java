package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tag Manager's DataLayer: keeps the pushed key/value pairs (the latest value of each
 * key, the event name under "event"). The stand-in container has no tags that react to them.
 */
public class DataLayer {
    private static final String EVENT_KEY = "event";

    private final Map<String, Object> mData = new HashMap<String, Object>();

    DataLayer() {
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        synchronized (mData) {
            mData.putAll(update);
            mData.put(EVENT_KEY, eventName);
        }
    }
}
