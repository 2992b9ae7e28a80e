/*
 * Builds a movie list from reviews by looking up each review's movie in MovieDao and appending it
 * to sortedMovies in review order. The movies-only overload leaves its list untouched.
 */
package com.elrorix.android.data.sort;

import java.util.List;

import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.UserReview;

public class ReviewRecentActivitySorter implements Sorter {

    @Override
    public void sort(List<Movie> movies) {
    }

    @Override
    public void sort(List<Movie> sortedMovies, List<UserReview> unsortedReviews) {
        for (UserReview r : unsortedReviews) {
            Movie movie = MovieDao.getMovie(r.getMovieId());
            sortedMovies.add(movie);
        }
    }
}
