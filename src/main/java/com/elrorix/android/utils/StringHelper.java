package com.elrorix.android.utils;

import java.text.NumberFormat;

public class StringHelper {

    /** Spaces become underscores, for example "nexus 5" gives "nexus_5". */
    public static String replaceSpace(String s) {
        return replaceSpace(s, "_");
    }

    public static String replaceSpace(String s, String replacement) {
        return s == null ? null : s.replace(" ", replacement);
    }

    /** Groups thousands in the device locale, for example 12345 gives "12,345". */
    public static String formatInt(int value) {
        return NumberFormat.getIntegerInstance().format(value);
    }

    /** Up to the first two space-separated words; the whole string when it has fewer. */
    public static String getFirstTwoWords(String s) {
        if (s == null) {
            return null;
        }
        String[] words = s.trim().split("\\s+");
        return words.length <= 2 ? s.trim() : words[0] + " " + words[1];
    }

    /**
     * Cuts s to at most length characters, at the last space when there is one, and appends "...".
     * A string that fits is returned as it is.
     */
    public static String ellipsize(String s, int length) {
        if (s == null || s.length() <= length) {
            return s;
        }
        String cut = s.substring(0, length);
        int space = cut.lastIndexOf(' ');
        if (space > 0) {
            cut = cut.substring(0, space);
        }
        return cut.trim() + "...";
    }
}
