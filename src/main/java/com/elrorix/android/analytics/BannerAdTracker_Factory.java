/*
 * Dagger factory that builds a new BannerAdTracker on each get, taking a Tracker from the provider
 * at that moment. The constructor's null check is an assert, so it runs only when assertions are
 * enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BannerAdTracker_Factory implements Factory<BannerAdTracker> {
  private final Provider<Tracker> trackerProvider;

  public BannerAdTracker_Factory(Provider<Tracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public BannerAdTracker get() {  
    return new BannerAdTracker(trackerProvider.get());
  }

  public static Factory<BannerAdTracker> create(Provider<Tracker> trackerProvider) {  
    return new BannerAdTracker_Factory(trackerProvider);
  }
}
