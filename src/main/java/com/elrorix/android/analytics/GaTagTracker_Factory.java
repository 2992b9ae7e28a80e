/*
 * Dagger factory that builds a GaTagTracker from a tag manager provider and a preferences
 * provider. Each get call asks both providers again and returns a new tracker instance.
 */
package com.elrorix.android.analytics;

import com.elrorix.android.storage.SharedPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GaTagTracker_Factory implements Factory<GaTagTracker> {

    private final Provider<GaTagManager> tagManagerProvider;
    private final Provider<SharedPrefs> sharedPrefsProvider;

    public GaTagTracker_Factory(Provider<GaTagManager> tagManagerProvider, Provider<SharedPrefs> sharedPrefsProvider) {
        // Only checked when assertions are enabled; otherwise a null provider surfaces later as a
        // failure inside get.
        assert tagManagerProvider != null;
        this.tagManagerProvider = tagManagerProvider;

        assert sharedPrefsProvider != null;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public GaTagTracker get() {
        return new GaTagTracker(tagManagerProvider.get(), sharedPrefsProvider.get());
    }

    public static Factory<GaTagTracker> create(Provider<GaTagManager> tagManagerProvider, Provider<SharedPrefs> sharedPrefsProvider) {
        return new GaTagTracker_Factory(tagManagerProvider, sharedPrefsProvider);
    }

}
