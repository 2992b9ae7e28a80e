package unnamed;

/**
 * The ad session of the other version, against its ad server (MPS). Ad services are not rebuilt: a session
 * starts and the server has no ad for it, so the listener (the screen in front) is never handed one.
 */
public class AdsManager {

    private MpsListener listener;
    private boolean session;
    private boolean testAds;

    public void setListener(MpsListener listener) {
        this.listener = listener;
    }

    public void startSession() {
        session = true;
        Logger.debug("ads session started%s, no ad for %s", testAds ? " with test ads" : "", listener);
    }

    /** Asks the ad server for its test ads instead of live ones (the enabletestads app link). */
    public void setTestAdsEnabled(boolean testAds) {
        this.testAds = testAds;
    }

    public boolean isTestAdsEnabled() {
        return testAds;
    }

    public void onActivityResult(int requestCode, int resultCode) {
    }

    /** Ends the session and lets go of the screen. */
    public void release() {
        session = false;
        listener = null;
    }
}
