/*
 * Returns a new String holding the same characters as its argument, or null for null.
 */
package net.elrorix.android;

public class FlixUtils {

    public static String copyString(String string) {
        String s;
        if (string == null) {
            s = null;
        } else {
            char[] tempChars = string.toCharArray();
            s = String.valueOf(tempChars);
        }
        return s;
    }

}
