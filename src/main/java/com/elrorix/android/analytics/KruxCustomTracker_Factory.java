/*
 * Dagger factory that builds a KruxCustomTracker from context, location control and preferences
 * providers. Each get call asks every provider again and constructs a new tracker, and that
 * constructor runs the aggregator initialisation, so every get repeats that setup. The provider
 * null checks are asserts and only run when assertions are enabled.
 */
package com.elrorix.android.analytics;

import android.content.Context;

import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.location.LocationControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KruxCustomTracker_Factory implements Factory<KruxCustomTracker> {
    private final Provider<Context> contextProvider;
    private final Provider<LocationControl> locationControlProvider;
    private final Provider<SharedPrefs> sharedPrefsProvider;

    public KruxCustomTracker_Factory(Provider<Context> contextProvider,
                                     Provider<LocationControl> locationControlProvider,
                                     Provider<SharedPrefs> sharedPrefsProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert locationControlProvider != null;
        this.locationControlProvider = locationControlProvider;
        assert sharedPrefsProvider != null;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public KruxCustomTracker get() {
        // Arguments go in constructor order: context, location control, then preferences.
        return new KruxCustomTracker(contextProvider.get(), locationControlProvider.get(), sharedPrefsProvider.get());
    }

    public static Factory<KruxCustomTracker> create(Provider<Context> contextProvider,
                                                    Provider<LocationControl> locationControlProvider,
                                                    Provider<SharedPrefs> sharedPrefsProvider) {
        return new KruxCustomTracker_Factory(contextProvider, locationControlProvider, sharedPrefsProvider);
    }
}
