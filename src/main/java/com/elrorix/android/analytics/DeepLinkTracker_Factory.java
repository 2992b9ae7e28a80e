/*
 * Dagger factory that builds a new DeepLinkTracker on each get, taking a Tracker from the provider
 * at that moment. The constructor's null check is an assert, so it runs only when assertions are
 * enabled.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeepLinkTracker_Factory implements Factory<DeepLinkTracker> {
  private final Provider<Tracker> trackerProvider;

  public DeepLinkTracker_Factory(Provider<Tracker> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public DeepLinkTracker get() {  
    return new DeepLinkTracker(trackerProvider.get());
  }

  public static Factory<DeepLinkTracker> create(Provider<Tracker> trackerProvider) {  
    return new DeepLinkTracker_Factory(trackerProvider);
  }
}
