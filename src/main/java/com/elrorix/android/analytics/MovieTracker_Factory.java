/*
 * Dagger factory for MovieTracker; it takes a Trackers provider rather than a Tracker one, and
 * each get call builds a new MovieTracker. The provider null check is an assert, active only with
 * assertions enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MovieTracker_Factory implements Factory<MovieTracker> {

    private final Provider<Trackers> trackerProvider;

    public MovieTracker_Factory(Provider<Trackers> trackerProvider) {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public MovieTracker get() {
        return new MovieTracker(trackerProvider.get());
    }

    public static Factory<MovieTracker> create(Provider<Trackers> trackerProvider) {
        return new MovieTracker_Factory(trackerProvider);
    }

}
