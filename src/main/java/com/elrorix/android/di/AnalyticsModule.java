/*
 * Supplies the main Tracker binding by wrapping an injected GaTagTracker in a new Trackers
 * instance.
 */
package com.elrorix.android.di;

import com.elrorix.android.analytics.GaTagTracker;
import com.elrorix.android.analytics.Tracker;
import com.elrorix.android.analytics.Trackers;

public class AnalyticsModule {

  Tracker provideMainTracker(GaTagTracker gaTagTracker) {
    return new Trackers(gaTagTracker);
  }
}
