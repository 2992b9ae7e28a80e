package unnamed;

import android.content.Context;

import lat.fandango.framework.app.common.analytics.impl.ComscoreAnalyticsProvider;

/** Starts the app-wide services of the other version once per process: its analytics providers. */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static final class AppInitializerHolder {

        private static AnalyticsProvider comscore;

        private AppInitializerHolder() {
        }

        public static synchronized void initialize(Context context) {
            if (comscore == null) {
                comscore = new ComscoreAnalyticsProvider(context.getApplicationContext());
            }
        }
    }
}
