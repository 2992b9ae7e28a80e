package net.elrorix.android.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostalCodeUtils {

    /** US ZIP, optionally ZIP+4: "12345" or "12345-6789". */
    private static final Pattern US_ZIP = Pattern.compile("(\\d{5})(-?\\d{4})?");
    /** Canadian postal code, with or without the space: "K1A 0B1". */
    private static final Pattern CA_POSTAL = Pattern.compile("([A-Z]\\d[A-Z]) ?(\\d[A-Z]\\d)");
    /** UK postcode: "SW1A 1AA", "M1 1AE". */
    private static final Pattern UK_POSTCODE = Pattern.compile("([A-Z]{1,2}\\d[A-Z\\d]?) ?(\\d[A-Z]{2})");

    /**
     * Cleans a user-entered postal code for the showtimes lookup: a US ZIP gives its five digits,
     * a Canadian or UK code gives the upper-case code with one space ("K1A 0B1"). Anything else
     * gives null.
     */
    public static String parseZipcodeForShowtimes(String postalCode) {
        if (postalCode == null) {
            return null;
        }
        String s = postalCode.trim().toUpperCase(Locale.US);
        Matcher m = US_ZIP.matcher(s);
        if (m.matches()) {
            return m.group(1);
        }
        m = CA_POSTAL.matcher(s);
        if (m.matches()) {
            return m.group(1) + " " + m.group(2);
        }
        m = UK_POSTCODE.matcher(s);
        if (m.matches()) {
            return m.group(1) + " " + m.group(2);
        }
        return null;
    }
}
