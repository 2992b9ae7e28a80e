/*
 * Dagger factory that builds a new ApiBuilder2 on each get() call, passing it whatever
 * LocationControl the injected provider returns at that moment; the static create method just
 * wraps a provider in this factory.
 */
package net.elrorix.android.data;

import com.elrorix.android.utils.location.LocationControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiBuilder2_Factory implements Factory<ApiBuilder2> {
    private final Provider<LocationControl> locationControlProvider;

    public ApiBuilder2_Factory(Provider<LocationControl> locationControlProvider) {
        assert locationControlProvider != null;
        this.locationControlProvider = locationControlProvider;
    }

    @Override
    public ApiBuilder2 get() {
        return new ApiBuilder2(locationControlProvider.get());
    }

    public static Factory<ApiBuilder2> create(Provider<LocationControl> locationControlProvider) {
        return new ApiBuilder2_Factory(locationControlProvider);
    }
}
