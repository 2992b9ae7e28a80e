/*
 * Dagger factory for NetflixTracker: each get call wraps the provider's current Tracker in a new
 * instance. The provider null check is an assert and runs only with assertions enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetflixTracker_Factory implements Factory<NetflixTracker> {

    private final Provider<Tracker> trackerProvider;

    public NetflixTracker_Factory(Provider<Tracker> trackerProvider) {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public NetflixTracker get() {
        return new NetflixTracker(trackerProvider.get());
    }

    public static Factory<NetflixTracker> create(Provider<Tracker> trackerProvider) {
        return new NetflixTracker_Factory(trackerProvider);
    }

}
