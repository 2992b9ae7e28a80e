package net.elrorix.android.model;

import java.util.Comparator;

/**
 * Sorts theaters by distance, nearest first.
 */
public class TheaterDistanceComparator implements Comparator<Theater> {

    @Override
    public int compare(Theater t1, Theater t2) {
        return Double.compare(t1.getMiles(), t2.getMiles());
    }
}
