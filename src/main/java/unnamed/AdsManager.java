package unnamed;

/**
 * The ad session of the other version, against its ad server (MPS). Ad services are not rebuilt: a session
 * starts and the server has no ad for it, so the listener (the screen in front) is never handed one.
 */
public class AdsManager {

    private MpsListener listener;
    private boolean session;

    public void setListener(MpsListener listener) {
        this.listener = listener;
    }

    public void startSession() {
        session = true;
        Logger.debug("ads session started, no ad for %s", listener);
    }

    public void onActivityResult(int requestCode, int resultCode) {
    }

    /** Ends the session and lets go of the screen. */
    public void release() {
        session = false;
        listener = null;
    }
}
