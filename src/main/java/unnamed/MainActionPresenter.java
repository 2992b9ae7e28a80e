package unnamed;

/**
 * The home screen's presenter: sets the platform's bottom bar, counts the app's starts and, from the third on,
 * asks once whether the user likes the app (and then for feedback), starts the ad session on each resume, keeps
 * the test-ads switch and refreshes the tabs after a city change.
 */
public class MainActionPresenter implements MainActionListener {

    static final int LIKE_APP_AFTER_STARTS = 3;

    private final HomeEventListener view;
    private final UserPreferencesDAO preferences;
    private final AdsManager ads;
    private final ConfigRepository config;

    public MainActionPresenter(HomeEventListener view, UserPreferencesDAO preferences, LocationRepository location,
                               UserRepository user, AdsManager ads, ConfigRepository config) {
        this.view = view;
        this.preferences = preferences;
        this.ads = ads;
        this.config = config;
    }

    @Override
    public void start() {
        view.applyPlatform(config.getPlatform());
        if (preferences.countStart() >= LIKE_APP_AFTER_STARTS && !preferences.isAppRatingAsked()) {
            preferences.markAppRatingAsked();
            view.showLikeAppDialog(likesApp -> {
                if (likesApp) view.showRateAppDialog(view::openFeedback);
            });
        }
    }

    @Override
    public void onResume() {
        ads.startSession();
    }

    @Override
    public void setTestAdsEnabled(boolean enabled) {
        ads.setTestAdsEnabled(enabled);
    }

    @Override
    public void onCityUpdated() {
        view.refreshFragments();
    }
}
