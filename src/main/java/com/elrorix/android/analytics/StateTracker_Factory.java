/*
 * Dagger factory that constructs a new StateTracker on each get() call. Each instance starts with
 * its own reset flow state and gets the Tracker from the provider.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StateTracker_Factory  implements Factory<StateTracker> {
  private final Provider<Tracker> trackerProvider;

  public StateTracker_Factory(Provider<Tracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public StateTracker get() {  
    return new StateTracker(trackerProvider.get());
  }

  public static Factory<StateTracker> create(Provider<Tracker> trackerProvider) {  
    return new StateTracker_Factory(trackerProvider);
  }
}
