/*
 * Dagger factory that builds a new DiagnosticsTracker on each get, taking a Tracker from the
 * provider at that moment. The constructor's null check is an assert, so it runs only when
 * assertions are enabled and is skipped otherwise.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiagnosticsTracker_Factory implements Factory<DiagnosticsTracker> {
  private final Provider<Tracker> trackerProvider;

  public DiagnosticsTracker_Factory(Provider<Tracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public DiagnosticsTracker get() {  
    return new DiagnosticsTracker(trackerProvider.get());
  }

  public static Factory<DiagnosticsTracker> create(Provider<Tracker> trackerProvider) {  
    return new DiagnosticsTracker_Factory(trackerProvider);
  }
}
