/*
 * Sorts a movie list in place with MovieRottenScoreComparator. The review-based overload does
 * nothing, so callers must use the single-list form.
 */
package com.elrorix.android.data.sort;

import java.util.Collections;
import java.util.List;

import net.elrorix.android.model.Movie;
import net.elrorix.android.model.MovieRottenScoreComparator;
import net.elrorix.android.model.UserReview;

public class TomatometerSorter implements Sorter {

    @Override
    public void sort(List<Movie> movies) {
        MovieRottenScoreComparator sorter = new MovieRottenScoreComparator();
        // Collections.sort is stable, so movies the comparator ranks as equal keep their existing
        // relative order.
        Collections.sort(movies, sorter);
    }

    @Override
    public void sort(List<Movie> sortedMovies, List<UserReview> unsortedReviews) {
        // only sort with movies
    }
}
