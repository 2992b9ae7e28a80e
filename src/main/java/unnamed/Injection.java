package unnamed;

import android.content.Context;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/** The other version's service locator: hands each screen the objects it works with. */
public final class Injection {

    private static final AdsManager ADS_MANAGER = new AdsManager();
    private static final ScreenNavigator SCREEN_NAVIGATOR = new ScreenNavigator();

    private Injection() {
    }

    public static DeviceInfo provideDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }

    public static InitRepository provideInitRepository() {
        return new InitRepository();
    }

    public static AdsManager getAdsManager() {
        return ADS_MANAGER;
    }

    public static ScreenNavigator getScreenNavigator() {
        return SCREEN_NAVIGATOR;
    }

    private static BillboardFilter boxOfficeFilter;
    private static BillboardFilter atHomeFilter;
    private static BillboardFilter theatersFilter;

    /** The billboard's filter (in theaters or coming soon), one for the whole app. */
    public static BillboardFilter provideBoxOfficeFilter(Context context, RequestConfig config) {
        if (boxOfficeFilter == null) {
            boxOfficeFilter = new BillboardFilter(type -> type == BillboardType.boxOffice ? "boxOffice" : "comingSoon", config);
        }
        return boxOfficeFilter;
    }

    /** The at-home list's filter (out now or coming soon). */
    public static BillboardFilter provideAtHomeFilter() {
        if (atHomeFilter == null) {
            atHomeFilter = new BillboardFilter(type -> type == BillboardType.boxOffice ? "atHome" : "atHomeComingSoon",
                    new ConstantRequestImpl());
        }
        return atHomeFilter;
    }

    /** The theater list's filter (formats and features). */
    public static BillboardFilter provideTheatersFilter() {
        if (theatersFilter == null) {
            theatersFilter = new BillboardFilter(type -> "theaters", new ConstantRequestImpl());
        }
        return theatersFilter;
    }
}
