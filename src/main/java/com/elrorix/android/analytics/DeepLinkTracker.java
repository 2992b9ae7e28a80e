/*
 * Reports which deep link the app opened by sending one non-interaction event to the injected
 * Tracker per link kind. Every method passes the category DeepLink and a fixed action string
 * naming the destination, such as Movie, Trailer or TheaterInfo. The class keeps no state beyond
 * the tracker, so the methods can be called in any order and any number of times.
 */
package com.elrorix.android.analytics;

public class DeepLinkTracker {
    
    private Tracker mTracker;

    public DeepLinkTracker(Tracker tracker) {
        mTracker = tracker;
    }

    /**
     * Each method differs only in the final string; a new link kind needs a new method with its
     * own action string, and the first two arguments stay null as in the others.
     */
    public void onMovieDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Movie");
    }

    public void onTrailerDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Trailer");
    }

    public void onShowtimesDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Showtimes");
    }

    public void onWantToSeeDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "WantToSee");
    }

    public void onRatingsDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Ratings");
    }

    public void onNewsDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "News");
    }

    public void onActorDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Actor");
    }

    public void onInTheatersDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "InTheaters");
    }

    public void onUpcomingDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Upcoming");
    }

    public void onDvdDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "Dvd");
    }

    public void onDvdNewReleasesDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "DvdNewReleases");
    }

    public void onDvdUpcomingDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "DvdUpcoming");
    }

    public void onTheaterInfoDeepLink() {
        mTracker.trackNonInteractionEvent(null, null, "DeepLink", "TheaterInfo");
    }

}
