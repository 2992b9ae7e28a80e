package unnamed;

import java.util.HashMap;

/** The analytics facade of the other version's screens; the events and screens go to the log. */
public final class AnalyticsTracker {

    public void trackEvent(AnalyticsEvent event) {
        Logger.debug("Event %s", event.name);
    }

    public void trackScreen(Screen screen, HashMap<ExtraKey, Object> extraParams, String screenName) {
        Logger.debug("Screen %s %s %s", screen, extraParams, screenName);
    }

    // login screen (LoginActivity)
    public void track(Screen screen) {
        trackScreen(screen, new HashMap<>(), null);
    }
}
