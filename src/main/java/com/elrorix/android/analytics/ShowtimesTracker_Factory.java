/*
 * Dagger factory that creates a new ShowtimesTracker on every get(). It passes in the Trackers
 * that the provider supplies at that moment.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShowtimesTracker_Factory  implements Factory<ShowtimesTracker> {
  private final Provider<Trackers> trackerProvider;

  public ShowtimesTracker_Factory(Provider<Trackers> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public ShowtimesTracker get() {  
    return new ShowtimesTracker(trackerProvider.get());
  }

  public static Factory<ShowtimesTracker> create(Provider<Trackers> trackerProvider) {  
    return new ShowtimesTracker_Factory(trackerProvider);
  }
}
