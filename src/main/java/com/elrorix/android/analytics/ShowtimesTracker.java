/*
 * Sends showtimes screen views, with movie attributes from TrackerBuilder, and action-bar share
 * events to Trackers. onShowtimesResume calls movie.getTitle(), so it needs a non-null movie.
 */
package com.elrorix.android.analytics;

import net.elrorix.android.model.Movie;

public class ShowtimesTracker {

    private Trackers mTracker;

    public ShowtimesTracker(Trackers tracker) {
        mTracker = tracker;
    }

    public void onShowtimesResume(Movie movie) {
        mTracker.trackCustomScreenView("/showtimes",
                "Showtimes - " + movie.getTitle(), TrackerBuilder.movie(movie));
    }

    public void onShare(String movieName) {
        mTracker.trackEvent("/showtimes", "Showtimes - " + movieName,
                "ActionBar", "Share");
    }

}
