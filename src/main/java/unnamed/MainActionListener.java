package unnamed;

/** What the home screen tells its presenter. */
public interface MainActionListener {

    void start();

    void onResume();

    void setTestAdsEnabled(boolean enabled);

    void onCityUpdated();
}
