package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IMA SDK's AdsLoader: no ad server is reached, so every request reports a
 * "no ads" AdError to the error listeners, on the main thread, and no AdsManager is ever loaded.
 */
public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    AdsLoader() {
    }

    /** No AdsManager is ever loaded, so the listener is not kept. */
    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        final AdErrorEvent event = new AdErrorEvent() {
            private final AdError mError = new AdError("No ads returned for ad tag " + request.getAdTagUrl());

            @Override
            public AdError getError() {
                return mError;
            }
        };
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }

    /** The content finished; with no ads loaded there are no post-rolls to play. */
    public void contentComplete() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
