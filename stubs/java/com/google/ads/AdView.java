package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the legacy AdMob SDK's AdView: an empty banner whose requests report NO_FILL to its
 * listener, on the main thread.
 */
public class AdView extends RelativeLayout implements Ad {
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd(AdRequest request) {
        if (mDestroyed) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mAdListener != null) {
                    mAdListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    /** After destroy, loads are ignored and pending results are dropped. */
    public void destroy() {
        mDestroyed = true;
    }
}
