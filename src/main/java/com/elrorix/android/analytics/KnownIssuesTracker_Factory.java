/*
 * Dagger factory for KnownIssuesTracker: each get call takes a Tracker from the provider and wraps
 * it in a new instance. The null check on the provider is an assert and runs only when assertions
 * are enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KnownIssuesTracker_Factory implements Factory<KnownIssuesTracker> {

    private final Provider<Tracker> trackerProvider;

    public KnownIssuesTracker_Factory(Provider<Tracker> trackerProvider) {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public KnownIssuesTracker get() {
        return new KnownIssuesTracker(trackerProvider.get());
    }

    public static Factory<KnownIssuesTracker> create(Provider<Tracker> trackerProvider) {
        return new KnownIssuesTracker_Factory(trackerProvider);
    }

}
