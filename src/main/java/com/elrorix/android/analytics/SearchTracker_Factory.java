/*
 * Dagger factory that builds a fresh SearchTracker on each get(). The Tracker is taken from the
 * provider at call time, not when the factory is created.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchTracker_Factory  implements Factory<SearchTracker> {
  private final Provider<Tracker> trackerProvider;

  public SearchTracker_Factory(Provider<Tracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public SearchTracker get() {  
    return new SearchTracker(trackerProvider.get());
  }

  public static Factory<SearchTracker> create(Provider<Tracker> trackerProvider) {  
    return new SearchTracker_Factory(trackerProvider);
  }
}
