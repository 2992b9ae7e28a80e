/*
 * Dagger factory that makes a new QuickActionTracker on every get() call. The Tracker comes from
 * the injected provider at that moment, not when the factory is built.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuickActionTracker_Factory  implements Factory<QuickActionTracker> {
  private final Provider<Tracker> trackerProvider;

  public QuickActionTracker_Factory(Provider<Tracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public QuickActionTracker get() {  
    return new QuickActionTracker(trackerProvider.get());
  }

  public static Factory<QuickActionTracker> create(Provider<Tracker> trackerProvider) {  
    return new QuickActionTracker_Factory(trackerProvider);
  }
}
