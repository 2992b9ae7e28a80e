package com.google.ads;

import android.location.Location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the legacy AdMob SDK's AdRequest: the targeting of one request (keywords, location,
 * extra key/values) and the reasons a request can fail.
 */
public class AdRequest {
    private final Set<String> mKeywords = new HashSet<String>();
    private final Map<String, Object> mExtras = new HashMap<String, Object>();
    private Location mLocation;

    public AdRequest setKeywords(Set<String> keywords) {
        mKeywords.clear();
        if (keywords != null) {
            mKeywords.addAll(keywords);
        }
        return this;
    }

    public AdRequest setLocation(Location location) {
        mLocation = location;
        return this;
    }

    public AdRequest addExtra(String key, Object value) {
        mExtras.put(key, value);
        return this;
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
