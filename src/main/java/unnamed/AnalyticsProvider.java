package unnamed;

import java.util.HashMap;

/** One analytics service the other version reports to (comScore, ...). */
public interface AnalyticsProvider {

    void onEnterForeground();

    void onExitForeground();

    void trackEvent(AnalyticsEvent event);

    void trackScreen(Screen screen, HashMap<ExtraKey, Object> extraParams, String screenName);
}
