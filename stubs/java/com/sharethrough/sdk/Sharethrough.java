package com.sharethrough.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Sharethrough SDK's Sharethrough (the SDK is served nowhere): no ad server is
 * reached, so a status listener is told, on the main thread, that there are no ads to show.
 * getAdView gives an ad view with the layout inflated and no ad in it.
 */
public class Sharethrough {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Sharethrough(Context context, String placementKey, boolean isCustomAdView) {
    }

    public void setOnStatusChangeListener(final OnStatusChangeListener listener) {
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.noAdsToShow();
                }
            });
        }
    }

    /**
     * Reuses the recycled view when given one; the asset view ids (-1 for none) have nothing to bind.
     */
    public IAdView getAdView(Context context, int feedPosition, int layoutResourceId, int title, int description,
            int advertiser, int thumbnail, int optoutId, int brandLogoId, IAdView recycled) {
        if (recycled != null) {
            return recycled;
        }
        AdFrame frame = new AdFrame(context);
        LayoutInflater.from(context).inflate(layoutResourceId, frame, true);
        return frame;
    }

    public interface OnStatusChangeListener {
        void newAdsToShow();

        void noAdsToShow();
    }

    private static final class AdFrame extends FrameLayout implements IAdView {
        AdFrame(Context context) {
            super(context);
        }

        @Override
        public View getAdView() {
            return this;
        }
    }
}
