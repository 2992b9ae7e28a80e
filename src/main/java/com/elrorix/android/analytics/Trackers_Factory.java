/*
 * Dagger factory that creates a new Trackers around the GaTagTracker the provider supplies on each
 * get(). Trackers then forwards all of its calls to it.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Trackers_Factory  implements Factory<Trackers> {
  private final Provider<GaTagTracker> trackerProvider;

  public Trackers_Factory(Provider<GaTagTracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public Trackers get() {  
    return new Trackers(trackerProvider.get());
  }

  public static Factory<Trackers> create(Provider<GaTagTracker> trackerProvider) {  
    return new Trackers_Factory(trackerProvider);
  }
}
