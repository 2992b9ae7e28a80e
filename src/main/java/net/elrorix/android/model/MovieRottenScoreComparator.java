package net.elrorix.android.model;

import java.util.Comparator;

/**
 * Sorts movies by Tomatometer score, highest first; movies without a score go last. Equal scores
 * are ordered by id, so the same movie from two lists ends up next to itself.
 */
public class MovieRottenScoreComparator implements Comparator<Movie> {

    @Override
    public int compare(Movie m1, Movie m2) {
        int s1 = m1.checkIntProperty("rottenTomatoes") ? m1.getTomatometer() : -1;
        int s2 = m2.checkIntProperty("rottenTomatoes") ? m2.getTomatometer() : -1;
        return s1 != s2 ? Integer.compare(s2, s1) : Long.compare(m1.getId(), m2.getId());
    }
}
