package com.elrorix.android.ads;

import android.content.Context;
import android.os.Handler;

import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.lvi.LviNativeAd;

/**
 * Base for native list ads. getHelper picks the concrete subclass from the nativeAdProvider
 * experiment.
 */
public abstract class NativeAdHelper {

    public enum NativeAdProvider {
        Sharethrough, Dfp
    };

    public enum NativeAdPosition {
        BoxOffice, Theater, Dvd
    };

    /**
     * Helper to get the ad provider.
     * 
     * @return {@link NativeAdProvider}
     */
    public static NativeAdProvider getProvider(ElrorixComponent flixComponent) {
        return flixComponent.experiments().nativeAdProvider().getValue();
    }

    /**
     * Factory method.
     * 
     * @return {@link NativeAdHelper}
     */
    public static NativeAdHelper getHelper(ElrorixComponent flixComponent) {
        NativeAdHelper helper;
        // A null provider value throws here, since a switch on an enum dereferences it. Every
        // non-null value other than Dfp falls back to Sharethrough.
        switch (getProvider(flixComponent)) {
        case Dfp:
            Logger.d("FlxAd", "NativeAdHelper.getHelper returning DFP");
            helper = new NativeDfpAdHelper();
            break;

        case Sharethrough:
        default:
            Logger.d("FlxAd", "NativeAdHelper.getHelper returning Sharethrough");
            helper = new NativeSharethroughAdHelper();
            break;
        }

        return helper;
    }

    /**
     * Helper to get the ad object.
     * 
     * @return {@link LviNativeAd}
     */
    public abstract LviNativeAd getLviAd(Context context, NativeAdPosition adPos, int adSection,
            Handler handler);

    /**
     * Helper to get the ad type.
     * 
     * @return {@link LviNativeAd.NativeAdType}
     */
    protected LviNativeAd.NativeAdType getAdType(NativeAdPosition adPos) {
        LviNativeAd.NativeAdType adType;
        // Only Theater gets the theater row type. BoxOffice, Dvd and any later value use the movie
        // row.
        switch (adPos) {
        case Theater:
            adType = LviNativeAd.NativeAdType.THEATER_LIST_ITEM;
            break;
        case BoxOffice:
        case Dvd:
        default:
            adType = LviNativeAd.NativeAdType.MOVIE_LIST_ITEM;
            break;
        }

        return adType;
    }

    /**
     * Helper to get whether or not to show ads
     * 
     * @return boolean
     */
    public static boolean shouldShow() {
        // Native ads follow the banner enable switch rather than a setting of their own.
        return AdsArbiter.banner().isEnabled();
    }
}
