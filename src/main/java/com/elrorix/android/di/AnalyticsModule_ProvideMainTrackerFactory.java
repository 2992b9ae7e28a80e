/*
 * Builds the main Tracker on demand: get() takes a GaTagTracker from its provider, passes it to
 * AnalyticsModule.provideMainTracker and returns the result, throwing on null.
 */
package com.elrorix.android.di;

import com.elrorix.android.analytics.GaTagTracker;
import com.elrorix.android.analytics.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideMainTrackerFactory implements
    Factory<Tracker> {
  private final AnalyticsModule module;

  private final Provider<GaTagTracker> trackerProvider;

  public AnalyticsModule_ProvideMainTrackerFactory(
      AnalyticsModule module,
      Provider<GaTagTracker> trackerProvider) {
    assert module != null;
    this.module = module;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public Tracker get() {
    // A GaTagTracker is requested from the provider on every call, and provideMainTracker makes a
    // new Trackers each time, so any sharing depends on how callers scope this factory.
    Tracker provided = module.provideMainTracker(trackerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Tracker> create(
      AnalyticsModule module, Provider<GaTagTracker> trackerProvider) {
    return new AnalyticsModule_ProvideMainTrackerFactory(module, trackerProvider);
  }
}
