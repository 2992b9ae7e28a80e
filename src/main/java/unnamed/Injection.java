/*
 * Hands screens their collaborators through static methods: some build a new object on each call,
 * others return one shared instance. The ads manager, navigator and analytics tracker are created
 * once when the class loads. getAdsManager and provideAdsRepository return the same AdsManager,
 * and getInstance and analytics return the same tracker. The three billboard filters are created
 * on first request and then reused for the rest of the process.
 */
package unnamed;

import android.content.Context;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/** The other version's service locator: hands each screen the objects it works with. */
public final class Injection {

    private static final AdsManager ADS_MANAGER = new AdsManager();
    private static final ScreenNavigator SCREEN_NAVIGATOR = new ScreenNavigator();
    private static final AnalyticsTracker ANALYTICS = new AnalyticsTracker();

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

    /** The analytics facade. */
    public static AnalyticsTracker getInstance() {
        return ANALYTICS;
    }

    public static TheaterRepository provideTheaterRepository(Context context, RequestConfig config) {
        return new TheaterRepository();
    }

    public static ConfigManager provideConfigManager() {
        return new ConfigManager();
    }

    public static DeviceIdManager provideDeviceIdManager(Context context) {
        return new DeviceIdManager(context);
    }

    /**
     * Comes from the UserPreferencesProvider singleton rather than from a constructor here.
     */
    public static UserPreferencesDAO providePreferencesRepository(Context context) {
        return UserPreferencesProvider.getInstance().getUserPreferencesDAO(context);
    }

    public static LocationRepository provideLocationRepository() {
        return new LocationRepository();
    }

    public static UserRepository provideUserRepository() {
        return new UserRepository();
    }

    public static AdsManager provideAdsRepository() {
        return ADS_MANAGER;
    }

    public static ConfigRepository provideConfigRepository() {
        return new ConfigRepository();
    }

    private static BillboardFilter boxOfficeFilter;
    private static BillboardFilter atHomeFilter;
    private static BillboardFilter theatersFilter;

    /** The billboard's filter (in theaters or coming soon), one for the whole app. */
    public static BillboardFilter provideBoxOfficeFilter(Context context, RequestConfig config) {
        // Created on the first call and kept, so only the config passed on that call is used. The
        // function maps BillboardType.boxOffice to "boxOffice" and every other type to
        // "comingSoon".
        if (boxOfficeFilter == null) {
            boxOfficeFilter = new BillboardFilter(type -> type == BillboardType.boxOffice ? "boxOffice" : "comingSoon", config);
        }
        return boxOfficeFilter;
    }

    /** The at-home list's filter (out now or coming soon). */
    public static BillboardFilter provideAtHomeFilter() {
        if (atHomeFilter == null) {
            // The at-home list uses the same pattern: boxOffice maps to "atHome" and any other
            // type to "atHomeComingSoon", with a new ConstantRequestImpl as its config.
            atHomeFilter = new BillboardFilter(type -> type == BillboardType.boxOffice ? "atHome" : "atHomeComingSoon",
                    new ConstantRequestImpl());
        }
        return atHomeFilter;
    }

    /** The theater list's filter (formats and features). */
    public static BillboardFilter provideTheatersFilter() {
        if (theatersFilter == null) {
            // Every type maps to the single key "theaters".
            theatersFilter = new BillboardFilter(type -> "theaters", new ConstantRequestImpl());
        }
        return theatersFilter;
    }

    // login screen (LoginActivity)
    /** The analytics facade, for the screens that report only where the user is. */
    public static AnalyticsTracker analytics() {
        return ANALYTICS;
    }
}
