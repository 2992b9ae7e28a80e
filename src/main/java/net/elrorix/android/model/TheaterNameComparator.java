/*
 * Orders theaters by getName, case-sensitively; unparsed theaters have an empty name and sort
 * first.
 */
package net.elrorix.android.model;

import java.util.Comparator;

/**
 * Sorts theaters by name.
 */

public class TheaterNameComparator implements Comparator<Theater> {

    @Override
    public int compare(Theater t1, Theater t2) {
        return t1.getName().compareTo(t2.getName());
    }
}
