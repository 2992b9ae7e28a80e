package net.elrorix.android.model;

import java.util.Comparator;

/**
 * Sorts movies by title, ignoring case; movies without a title sort first.
 */
public class MovieTitleComparator implements Comparator<Movie> {

    @Override
    public int compare(Movie m1, Movie m2) {
        String t1 = m1.getTitle() == null ? "" : m1.getTitle();
        String t2 = m2.getTitle() == null ? "" : m2.getTitle();
        return t1.compareToIgnoreCase(t2);
    }
}
