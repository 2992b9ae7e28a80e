/*
 * Dagger Factory that builds a new RestClientInternal, and with it a new OkHttp client, from the
 * injected Context on each get() call. The assert is only checked when Java assertions are
 * enabled.
 */
package com.elrorix.android.net;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestClientInternal_Factory implements Factory<RestClientInternal> {
    private final Provider<Context> contextProvider;

    public RestClientInternal_Factory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public RestClientInternal get() {
        return new RestClientInternal(
                contextProvider.get());
    }

    public static Factory<RestClientInternal> create(Provider<Context> contextProvider) {
        return new RestClientInternal_Factory(contextProvider);
    }
}
