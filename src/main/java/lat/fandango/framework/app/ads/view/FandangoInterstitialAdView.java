/*
 * Loads a full-screen publisher interstitial for the ad unit in the given AdData and shows it as
 * soon as it loads. The load failure and the close go on to a listener set by the caller. The
 * caller sets the activity and the listener before calling setData. The interstitial is built on
 * the activity when one was set, and on the view's context otherwise. The listener field is read
 * only when each event fires. The view draws nothing itself, and hide only sets it to GONE.
 */
package lat.fandango.framework.app.ads.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import unnamed.AdData;

/**
 * The full-screen ad of FandangoInterstitialActivity: loads the ad unit the ad server chose and shows it once
 * loaded. The custom listener hears the load's outcome and the ad's closing; no ad data is a failed load.
 */
public class FandangoInterstitialAdView extends FrameLayout {

    /**
     * Context for the interstitial when set; while null, setData uses the view's own context.
     */
    private Activity activity;
    private AdListener customAdListener;

    public FandangoInterstitialAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCustomAdListener(AdListener listener) {
        this.customAdListener = listener;
    }

    public void setData(AdData data) {
        if (data == null || data.adUnit == null) {
            // Missing data or a missing ad unit is reported as a no-fill failure. It is posted to
            // the view's queue, so the listener hears it later, as it would a real load's outcome,
            // rather than inside setData.
            post(() -> {
                if (customAdListener != null) {
                    customAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
            return;
        }
        final PublisherInterstitialAd ad = new PublisherInterstitialAd(activity != null ? activity : getContext());
        ad.setAdUnitId(data.adUnit);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads; nothing holds the loaded ad for a later moment.
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no listener set, failures and closes are dropped.
                if (customAdListener != null) {
                    customAdListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                if (customAdListener != null) {
                    customAdListener.onAdClosed();
                }
            }
        });
        ad.loadAd(new PublisherAdRequest.Builder().build());
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
