/*
 * Turns movie screen, availability and rating actions into calls on Trackers. Screen views add the
 * movie's properties from TrackerBuilder. All three rating entry points build a source label and
 * share onRate, which sends the rating event, an extra event when a review comment is present, and
 * a MovieRating custom tag.
 */
package com.elrorix.android.analytics;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SelfNewReview;

/**
 * Tags for all generic movie objects.
 */
public class MovieTracker {
      
    private Trackers mTracker;
    
    public MovieTracker(Trackers tracker) {
        mTracker = tracker;
    }

    public void onMovieDetailResume(Movie m) {
        mTracker.trackCustomScreenView("/MOB-" + m.getReleaseType(), "Movie Info - " + m.getTitle(), TrackerBuilder.movie(m));
    }

    public void onMovieAvailabilitySelected(Movie movie, String affiliateType, String deliveryType) {
        mTracker.trackEvent("/movie/affiliates", "Affiliates - " + movie.getTitle(), "Affiliates",
                affiliateType + " - " + deliveryType, movie.getTitle(), 0);
    }

    public void onMovieQuickRate(Movie m, String trackSource, SelfNewReview r, Activity act) {
        onRate(trackSource, m, r, act);
    }

    public void onMovieListRate(Movie m, SelfNewReview r, Activity act) {
        String trackSource = null;
        // A null release type counts as a DVD list and yields "DVDMovieList - null"; a type such
        // as DvdNew gives "DVDMovieList - DvdNew", Upcoming gives "UpcomingMovieList - Upcoming",
        // and any other type goes to InTheatersMovieList.
        if (m.releaseType == null) {
            trackSource = "DVDMovieList";
        } else if (m.releaseType.startsWith("Dvd")) {
            trackSource = "DVDMovieList";
        } else if (m.releaseType.equals("Upcoming") ) {
            trackSource = "UpcomingMovieList";
        } else {
            trackSource = "InTheatersMovieList";
        }
        onRate(trackSource + " - " + m.releaseType, m, r, act);
    }

    public void onMovieDetailRate(Movie m, SelfNewReview r, Activity act) {
        onRate("MOB-" + m.releaseType, m, r, act);
    }

    private void onRate(String trackSource, Movie m, SelfNewReview r, Activity act) {
        // A zero star value sends nothing at all. 5.5 and 6.0 map to Want to See and Not
        // Interested; any other value is sent as text, so 3.5 becomes "3.5".
        if (r.stars != 0) {
            String ratingOrAction;
            if (r.stars == 5.5) {
                ratingOrAction = "Want to See";
            } else if (r.stars == 6.0) {
                ratingOrAction = "Not Interested";
            } else {
                ratingOrAction = String.valueOf(r.stars);
            }
            mTracker.trackEvent("/movie/ratings", null, "MovieRatings", trackSource, ratingOrAction, 0);
            // The review event reuses the same source with the label Review, so a rating with a
            // non-empty comment sends two events before the custom tag.
            if (r.comment != null && r.comment.length() > 0) {
                mTracker.trackEvent("/movie/ratings", null, "MovieRatings", trackSource, "Review", 0);
            }

            //Custom tag, only for Ratings
            Map<String, Object> map = new HashMap<>();
            map.put("movieReleaseWindow", m.releaseType);
            map.put("movieRating", ratingOrAction);
            mTracker.trackCustomTag("MovieRating", map);
        }
    }

}
