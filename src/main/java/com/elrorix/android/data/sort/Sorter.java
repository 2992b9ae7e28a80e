/*
 * Strategy for ordering movies: either in place, or by filling sortedMovies from a list of
 * reviews.
 */
package com.elrorix.android.data.sort;

import java.util.List;

import net.elrorix.android.model.Movie;
import net.elrorix.android.model.UserReview;

public interface Sorter {
    public void sort(List<Movie> movies);
    public void sort(List<Movie> sortedMovies, List<UserReview> unsortedReviews);
}
