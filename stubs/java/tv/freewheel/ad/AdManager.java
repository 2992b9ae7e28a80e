package tv.freewheel.ad;

import android.content.Context;

/**
 * Stand-in for the FreeWheel AdManager SDK (not served). No ad server is reached: every request
 * of a context completes unsuccessfully (no ad), on the main thread, so the video plays without one.
 */
public final class AdManager implements IAdManager {

    private int network;

    private AdManager() {
    }

    public static IAdManager getInstance(Context context) {
        return new AdManager();
    }

    @Override
    public void setNetwork(int networkId) {
        network = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(network);
    }
}
