/*
 * Sends search page views. Each method passes one fixed path and title pair to the injected
 * Tracker, so the class keeps no state beyond that reference.
 */
package com.elrorix.android.analytics;

public class SearchTracker {

    private Tracker mTracker;

    public SearchTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void onSearch() {
        mTracker.track("/search", "Search");
    }

    public void onSearchResult() {
        mTracker.track("/search/full/results", "Search Results");
    }

    public void onShowAllMovieResults() {
        // The movie, actor and instant variants differ only in the path segment after "/search".
        mTracker.track("/search/movie/results", "Search Movie Results");
    }

    public void onShowAllActorResults() {
        mTracker.track("/search/actor/results", "Search Actor Results");
    }

    public void onInstantSearchResults() {
        mTracker.track("/search/instant/results", "Search Instant Results");
    }
}
