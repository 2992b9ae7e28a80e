package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Every get() creates a new TheaterTracker around a Trackers taken from the
 * provider.
 */
public final class TheaterTracker_Factory  implements Factory<TheaterTracker> {
  private final Provider<Trackers> trackerProvider;

  public TheaterTracker_Factory(Provider<Trackers> trackerProvider) {  
    // This null check runs only when JVM assertions are enabled.
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public TheaterTracker get() {  
    return new TheaterTracker(trackerProvider.get());
  }

  public static Factory<TheaterTracker> create(Provider<Trackers> trackerProvider) {  
    return new TheaterTracker_Factory(trackerProvider);
  }
}
