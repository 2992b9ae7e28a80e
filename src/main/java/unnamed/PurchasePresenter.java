package unnamed;

import android.net.Uri;

import java.util.HashMap;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/**
 * Runs a ticket purchase in the web: builds the purchase page's URL from the showtime, keeps the
 * checkout's own pages in the screen, shows pages of other sites in a dialog and ends on the done
 * link (the app's scheme with host "purchase" and path "/done"), which is not loaded.
 */
public class PurchasePresenter {

    public static final String EVENT_PURCHASE_DONE = "purchase_done";

    private final String baseUrl;
    private final String mid;
    private final String tid;
    private final String theaterId;
    private final String showtimeDate;
    private final PurchaseView view;
    private int pagesOpened;
    private boolean done;

    public PurchasePresenter(String baseUrl, String mid, String tid, String theaterId, String showtimeDate,
            LocalStorage localStorage, TheaterRepository theaterRepository, PurchaseView view) {
        this.baseUrl = baseUrl;
        this.mid = mid;
        this.tid = tid;
        this.theaterId = theaterId;
        this.showtimeDate = showtimeDate;
        this.view = view;
    }

    public void load() {
        view.showPurchaseUrl(Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("mid", mid)
                .appendQueryParameter("tid", tid)
                .appendQueryParameter("theaterId", theaterId)
                .appendQueryParameter("date", showtimeDate)
                .build().toString());
    }

    public void start() {
        HashMap<ExtraKey, Object> extras = new HashMap<>();
        extras.put(ExtraKey.TheaterId, theaterId);
        extras.put(ExtraKey.ShowtimeDate, showtimeDate);
        view.trackScreen(Screen.Purchase, extras, null);
    }

    public void stop() {
        view.stopLoading();
    }

    /** True closes the screen: the purchase is done or no checkout page is left to go back to. */
    public boolean handleBackPress() {
        if (done || pagesOpened == 0) {
            return true;
        }
        pagesOpened--;
        return false;
    }

    /** True when the screen's web view must not load the URL itself. */
    public boolean shouldOverrideUrl(String url) {
        Uri uri = Uri.parse(url);
        if (new ConstantRequestImpl().getAppCode().equals(uri.getScheme())) {
            if ("purchase".equals(uri.getHost()) && "/done".equals(uri.getPath())) {
                done = true;
                view.postEvent(new AnalyticsEvent(EVENT_PURCHASE_DONE));
                view.onPurchaseDone();
            }
            return true;
        }
        String host = uri.getHost();
        if (host != null && !host.equals(Uri.parse(baseUrl).getHost())) {
            view.showUrlDialog(url);
            return true;
        }
        pagesOpened++;
        return false;
    }
}
