/*
 * Sorts a movie list in place with MovieTitleComparator. The review-based overload does nothing,
 * so only the single-list form has an effect.
 */
package com.elrorix.android.data.sort;

import java.util.Collections;
import java.util.List;

import net.elrorix.android.model.Movie;
import net.elrorix.android.model.MovieTitleComparator;
import net.elrorix.android.model.UserReview;

public class TitleSorter implements Sorter {

    @Override
    public void sort(List<Movie> movies) {
        MovieTitleComparator sorter = new MovieTitleComparator();
        // Collections.sort is stable, so movies the comparator treats as equal keep their prior
        // order.
        Collections.sort(movies, sorter);
    }

    @Override
    public void sort(List<Movie> sortedMovies, List<UserReview> unsortedReviews) {
        // only sort with movies
    }
}
