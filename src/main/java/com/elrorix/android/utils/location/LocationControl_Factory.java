/*
 * Dagger factory that builds a new LocationControl from the context and ThreadHelper providers on
 * each get call, so it does not itself share one instance.
 */
package com.elrorix.android.utils.location;

import android.content.Context;

import com.elrorix.android.utils.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationControl_Factory implements Factory<LocationControl> {

    private final Provider<Context> contextProvider;
    private final Provider<ThreadHelper> thProvider;

    public LocationControl_Factory(final Provider<Context> p_contextProvider,
				   final Provider<ThreadHelper> p_thProvider) {
	// Asserts run only when the JVM has assertions enabled; otherwise a null provider fails later,
	// in get.
	assert p_contextProvider != null;
	contextProvider = p_contextProvider;
	assert p_thProvider != null;
	thProvider = p_thProvider;
    }

    @Override
    public LocationControl get() {
	return new LocationControl(contextProvider.get(), thProvider.get());
    }

    public static Factory<LocationControl> create(final Provider<Context> p_contextProvider,
						  final Provider<ThreadHelper> p_thProvider)
    { return new LocationControl_Factory(p_contextProvider, p_thProvider); }
}
