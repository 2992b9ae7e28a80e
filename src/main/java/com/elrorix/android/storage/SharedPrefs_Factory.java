/*
 * Dagger Factory whose get() builds a new SharedPrefs from the injected Context on each call.
 * Every instance reloads all preferences into its own map, so instances do not share cached
 * values.
 */
package com.elrorix.android.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPrefs_Factory implements Factory<SharedPrefs> {
    private final Provider<Context> contextProvider;

    public SharedPrefs_Factory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPrefs get() {
        return new SharedPrefs(
                contextProvider.get());
    }

    public static Factory<SharedPrefs> create(Provider<Context> contextProvider) {
        return new SharedPrefs_Factory(contextProvider);
    }
}
