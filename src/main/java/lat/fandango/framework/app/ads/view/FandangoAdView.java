package lat.fandango.framework.app.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import unnamed.AdData;

/**
 * A screen's banner: hidden until the ad unit that the ad server chose has loaded its banner, shown then; no ad
 * data or no ad keeps it hidden.
 */
public class FandangoAdView extends FrameLayout {

    public FandangoAdView(Context context) {
        this(context, null);
    }

    public FandangoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /** Empty and hidden, until setData brings an ad. */
    public void setup() {
        removeAllViews();
        setVisibility(View.GONE);
    }

    public void setData(AdData data) {
        setup();
        if (data == null || data.adUnit == null) {
            return;
        }
        PublisherAdView banner = new PublisherAdView(getContext());
        banner.setAdUnitId(data.adUnit);
        banner.setAdSizes(AdSize.BANNER);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setVisibility(View.VISIBLE);
            }
        });
        addView(banner);
        banner.loadAd(new PublisherAdRequest.Builder().build());
    }
}
