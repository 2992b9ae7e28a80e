package unnamed;

/** The home screen as its presenter (MainActionPresenter) drives it. */
public interface HomeEventListener extends AppRatingListener {

    void refreshFragments();

    void applyPlatform(Platform platform);

    void onMessageReceived(String message);

    void onLoadError();

    void onLoadComplete();

    void openFeedback();
}
