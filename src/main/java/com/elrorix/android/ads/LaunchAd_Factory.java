/*
 * Dagger factory that builds a new LaunchAd on each get(), taking the Context from the injected
 * provider at that call.
 */
package com.elrorix.android.ads;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LaunchAd_Factory implements Factory<LaunchAd> {

    private final Provider<Context> contextProvider;

    public LaunchAd_Factory(Provider<Context> contextProvider) {
        // Checked only when Java assertions are enabled; otherwise a null provider fails later, in
        // get().
        assert (contextProvider != null);
        this.contextProvider = contextProvider;
    }

    @Override
    public LaunchAd get() {
        return new LaunchAd(contextProvider.get());
    }

    public static Factory<LaunchAd> create(Provider<Context> contextProvider) {
        return new LaunchAd_Factory(contextProvider);
    }
}
