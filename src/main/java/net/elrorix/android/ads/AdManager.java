package net.elrorix.android.ads;

import android.content.Context;
import android.os.Handler;

import com.elrorix.android.ads.LegacyAdHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.Starter;
import net.elrorix.android.ads.data.GenericAdsDao;
import net.elrorix.android.ads.model.Ad;
import net.elrorix.android.ads.model.ElrorixAd;
import net.elrorix.android.ads.model.TaggableAd;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.util.HttpHelper;

/**
 * The app's own ad bookkeeping for the older ad views: the ads of the feed by placement, the
 * screens waiting for them, the ad event tracking (analytics/ads.json) and what a house ad does
 * when tapped. The ads are the list last handed to setAds (AdUtils.parseAds turns the feed into
 * it); until then every placement goes unfilled.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final List<Ad> mAds = new ArrayList<Ad>();
    private final List<GenericAdsDao.AdsListener> mListeners = new ArrayList<GenericAdsDao.AdsListener>();
    private final List<Handler> mWaiting = new ArrayList<Handler>();

    private AdManager() {}

    public static AdManager instance() {
        return INSTANCE;
    }

    public synchronized void addDaoListener(GenericAdsDao.AdsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeDaoListener(GenericAdsDao.AdsListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Replaces the ads; the screens that asked for an ad meanwhile, and the listeners, are told.
     */
    public void setAds(List<Ad> ads) {
        List<Handler> waiting;
        List<GenericAdsDao.AdsListener> listeners;
        synchronized (this) {
            mAds.clear();
            mAds.addAll(ads);
            waiting = new ArrayList<Handler>(mWaiting);
            mWaiting.clear();
            listeners = new ArrayList<GenericAdsDao.AdsListener>(mListeners);
        }
        for (Handler handler : waiting) {
            handler.sendEmptyMessage(0);
        }
        for (GenericAdsDao.AdsListener listener : listeners) {
            listener.onAdsLoaded();
        }
    }

    /**
     * @param placement the ad view's placement; with a context id, the ad bound to that context
     * @param onLoad told once ads arrive when none are there yet; may be null
     * @return the ad for the placement, or null when it goes unfilled
     */
    public synchronized Ad getAd(String placement, Handler onLoad, Long contextId) {
        String name = contextId != null ? placement + contextId : placement;
        for (Ad ad : mAds) {
            if (ad.placement != null && ad.placement.equals(name)) {
                return ad;
            }
        }
        if (mAds.isEmpty() && onLoad != null && !mWaiting.contains(onLoad)) {
            mWaiting.add(onLoad);
        }
        return null;
    }

    public boolean isTabPlacement(String placement) {
        return LegacyAdHelper.isTabPlacement(placement);
    }

    /**
     * A dump of the ads held, one a line, for the admin page.
     */
    public synchronized String getPayloadDump() {
        if (mAds.isEmpty()) {
            return "no ads";
        }
        StringBuilder sb = new StringBuilder();
        for (Ad ad : mAds) {
            sb.append(ad).append('\n');
        }
        return sb.toString();
    }

    public void trackEvent(TaggableAd ad, String event) {
        if (ad != null && ad.tag != null) {
            trackEvent(ad.tag, event, ad.placement);
        }
    }

    /**
     * Reports an ad event (e.g. "Impression", "Click") in the background; failures are only
     * logged.
     */
    public void trackEvent(final int adId, final String event, final String placement) {
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpHelper.fetchUrl(new URL(ApiBuilder.adTrack(adId, event, placement)), false, false);
                } catch (IOException e) {
                    Logger.w("FlxAd", "AdManager.trackEvent " + adId + " " + event, e);
                }
            }
        }, "AdManager.trackEvent");
    }

    /**
     * Tracks the click and opens what the house ad leads to.
     */
    public static void onElrorixAdClick(ElrorixAd ad, Context context) {
        if (ad == null) {
            return;
        }
        instance().trackEvent(ad, "Click");
        if (ad.targetType == null || ad.url == null) {
            return;
        }
        try {
            switch (ad.targetType) {
                case MOVIE:
                    Starter.launchMovieDetail(Long.parseLong(ad.url.trim()), context);
                    break;
                case TRAILER:
                    Starter.launchAdFreeTrailer(Long.parseLong(ad.url.trim()), context);
                    break;
                case HTML:
                    Starter.launchAdHtmlPage(ad.url, ad.title, context);
                    break;
                default:
                    Starter.launchBrowser(ad.url, context);
                    break;
            }
        } catch (NumberFormatException e) {
            Logger.w("FlxAd", "AdManager.onElrorixAdClick bad id " + ad.url);
        }
    }
}
