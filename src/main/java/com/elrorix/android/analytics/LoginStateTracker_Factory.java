/*
 * Dagger factory for LoginStateTracker; each get call builds a new tracker, so the entry-flow
 * state is not shared between instances it returns. Provider null checks run only with assertions
 * enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginStateTracker_Factory implements Factory<LoginStateTracker> {
    private final Provider<Tracker> trackerProvider;

    public LoginStateTracker_Factory(Provider<Tracker> trackerProvider) {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public LoginStateTracker get() {
        return new LoginStateTracker(trackerProvider.get());
    }

    public static Factory<LoginStateTracker> create(Provider<Tracker> trackerProvider) {
        return new LoginStateTracker_Factory(trackerProvider);
    }
}
