package com.google.ads;

import android.location.Location;

import java.util.Set;

/**
 * Stand-in for the legacy AdMob SDK's AdRequest: takes the targeting of one request (keywords,
 * location, extra key/values; no ad is ever served, so nothing reads it) and names the reasons a
 * request can fail.
 */
public class AdRequest {

    public AdRequest setKeywords(Set<String> keywords) {
        return this;
    }

    public AdRequest setLocation(Location location) {
        return this;
    }

    public AdRequest addExtra(String key, Object value) {
        return this;
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
