/*
 * Dagger factory for MiscTracker: each get call wraps the provider's current Tracker in a new
 * instance. The provider null check is an assert and runs only with assertions enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MiscTracker_Factory implements Factory<MiscTracker> {

    private final Provider<Tracker> trackerProvider;

    public MiscTracker_Factory(Provider<Tracker> trackerProvider) {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public MiscTracker get() {
        return new MiscTracker(trackerProvider.get());
    }

    public static Factory<MiscTracker> create(Provider<Tracker> trackerProvider) {
        return new MiscTracker_Factory(trackerProvider);
    }

}
