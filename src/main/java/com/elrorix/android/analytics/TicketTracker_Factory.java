/*
 * Dagger factory that returns a new TicketTracker on each get(). Because TicketTracker keeps its
 * purchase details in static fields, all instances share them.
 */
package com.elrorix.android.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TicketTracker_Factory  implements Factory<TicketTracker> {
  private final Provider<Trackers> trackerProvider;

  public TicketTracker_Factory(Provider<Trackers> trackerProvider) {  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override public TicketTracker get() {  
    return new TicketTracker(trackerProvider.get());
  }

  public static Factory<TicketTracker> create(Provider<Trackers> trackerProvider) {  
    return new TicketTracker_Factory(trackerProvider);
  }
}
