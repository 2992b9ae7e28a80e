/*
 * Dagger factory that builds a new TrailerTracker on each get() call, taking a Trackers from the
 * supplied provider at that moment rather than at construction.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrailerTracker_Factory implements Factory<TrailerTracker> {
  private final Provider<Trackers> trackerProvider;

  public TrailerTracker_Factory(Provider<Trackers> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public TrailerTracker get() {  
    return new TrailerTracker(trackerProvider.get());
  }

  public static Factory<TrailerTracker> create(Provider<Trackers> trackerProvider) {  
    return new TrailerTracker_Factory(trackerProvider);
  }
}
