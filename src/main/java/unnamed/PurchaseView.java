package unnamed;

import java.util.HashMap;

/** The ticket purchase screen as its presenter drives it. */
public interface PurchaseView {

    void onPurchaseDone();

    void showPurchaseUrl(String url);

    void showUrlDialog(String url);

    void stopLoading();

    void postEvent(AnalyticsEvent action);

    void trackScreen(Screen screen, HashMap<ExtraKey, Object> extraParams, String screenName);
}
