/*
 * Builds DFP native list ads. getLviAd maps the list position and section number to an ad tag
 * through DfpAdHelper.buildAdTagUrlNative, then wraps the tag, the inherited ad type and the
 * update handler in an LviNativeDfpAd.
 */
package com.elrorix.android.ads;

import android.content.Context;
import android.os.Handler;

import net.elrorix.android.lvi.LviNativeAd;
import net.elrorix.android.lvi.LviNativeDfpAd;

public class NativeDfpAdHelper extends NativeAdHelper {

    /**
     * @param adSection 0=Box office, 1=Upcoming
     * @return DFP ad tag string.
     */
    private static String getBoxOfficePlacementKey(int adSection) {
        String adTag = null;
        // Any section other than 0 or 1 leaves the tag null.
        switch (adSection) {
        case 0:
            adTag = DfpAdHelper.buildAdTagUrlNative("box_office");
            break;
        case 1:
            adTag = DfpAdHelper.buildAdTagUrlNative("upcoming");
            break;
        default:
            break;
        }
        return adTag;
    }

    private static String getTheaterListPlacementKey() {
        return DfpAdHelper.buildAdTagUrlNative("theaters");
    }

    /**
     * @param adSection 0=New Releases Tab, 1=New Releases Filter, 2=Upcoming,
     * 3=Streaming
     * @return DFP ad tag string.
     */
    private static String getDvdPlacementKey(int adSection) {
        String adTag = null;
        // Sections 0 and 1 share the new-release tag; with no default case, any other section
        // returns null.
        switch (adSection) {
        case 0:
        case 1:
            adTag = DfpAdHelper.buildAdTagUrlNative("dvd_new_release");
            break;
        case 2:
            adTag = DfpAdHelper.buildAdTagUrlNative("dvd_upcoming");
            break;
        case 3:
            adTag = DfpAdHelper.buildAdTagUrlNative("dvd_netflix");
            break;
        }
        return adTag;
    }

    private static String getAdId(NativeAdPosition flxAdPos, int adSection) {
        String adTag = null;
        switch (flxAdPos) {
        case Theater:
            // Theater lists have a single tag, so adSection is ignored here.
            adTag = getTheaterListPlacementKey();
            break;
        case Dvd:
            adTag = getDvdPlacementKey(adSection);
            break;
        // Unmatched positions fall back to the box-office tags, where adSection 1 selects the
        // upcoming tag.
        case BoxOffice:
        default:
            adTag = getBoxOfficePlacementKey(adSection);
            break;
        }

        return adTag;
    }

    @Override
    public LviNativeAd getLviAd(Context context, NativeAdPosition adPos, int adSection,
            Handler updateHandler) {

        // A null tag from an unknown section is passed to LviNativeDfpAd unchanged.
        String adUnitId = getAdId( adPos, adSection );
        final LviNativeAd lviAd = new LviNativeDfpAd(context, adUnitId, getAdType(adPos),
                updateHandler);

        return lviAd;
    }

}
