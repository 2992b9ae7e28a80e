package com.elrorix.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlHelper {

    /** UTF-8 form encoding; null stays null. */
    public static String urlEncode(String s) {
        return urlEncode(s, null);
    }

    /** UTF-8 form encoding, or defaultValue for a null or empty s. */
    public static String urlEncode(String s, String defaultValue) {
        if (s == null || s.isEmpty()) {
            return defaultValue;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits a query such as "a=1&b=2&a=3" (a leading "?" or everything up to it is skipped) into
     * decoded values by name, in order: {a=[1, 3], b=[2]}. A name without "=" gets "".
     */
    public static Map<String, List<String>> getQueries(String query) {
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        if (query == null) {
            return result;
        }
        // An install referrer may arrive encoded as a whole ("utm_source%3Dx%26utm_medium%3Dy").
        if (query.indexOf('=') < 0 && query.toUpperCase().contains("%3D")) {
            query = urlDecode(query);
        }
        int q = query.indexOf('?');
        if (q >= 0) {
            query = query.substring(q + 1);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : urlDecode(pair.substring(eq + 1));
            List<String> values = result.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                result.put(name, values);
            }
            values.add(value);
        }
        return result;
    }

    /** The first value of name, or null when it is absent. */
    public static String getSingleQueryValue(Map<String, List<String>> queries, String name) {
        List<String> values = queries == null ? null : queries.get(name);
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }
}
