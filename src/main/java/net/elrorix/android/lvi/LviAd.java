package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.ads.DfpAdHelper;

/**
 * A banner ad row. The banner is made on the first bind and loaded at once, unless delayRefresh
 * is set (its page is resumed but not shown); then it waits for the next refresh().
 */
public class LviAd extends Lvi {

    /** Ad placement of the banner, e.g. "MoviesTab". */
    public String placement;
    /** The older pages' name for the placement; used when placement is not set. */
    public String mAdSlot;
    /** Movie targeting of the banner, or null. */
    public DfpAdHelper.DfpCustomTarget dfpTarget;
    public boolean delayRefresh;

    private BannerAdView mBannerAdView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // The same banner is returned on every bind; convertView is not reused, so a recycled
        // row never shows another page's ad.
        if (mBannerAdView == null) {
            mBannerAdView = new BannerAdView(activity, placement != null ? placement : mAdSlot, true);
            mBannerAdView.dfpCustomTarget = dfpTarget;
            if (!delayRefresh) {
                mBannerAdView.refresh();
            }
        }
        return mBannerAdView;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.ADVIEW;
    }

    /**
     * Loads a new ad into the banner; before the first bind the banner loads when it is made.
     */
    public void refresh() {
        delayRefresh = false;
        if (mBannerAdView != null) {
            mBannerAdView.refresh();
        }
    }

    public void destroy() {
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
            mBannerAdView = null;
        }
    }
}
