/*
 * Builds Sharethrough native list ads. getLviAd turns the list position and section into a
 * placement key, then wraps that key, the inherited ad type and the update handler in an
 * LviNativeSharethroughAd. Each key comes from a two-entry array indexed by
 * ElrorixApplication.getAdminSharethroughSource(), so that source must be 0 or 1; any other value
 * throws ArrayIndexOutOfBoundsException. Unknown sections yield a null key.
 */
package com.elrorix.android.ads;

import android.content.Context;
import android.os.Handler;

import com.sharethrough.sdk.Sharethrough;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.lvi.LviNativeAd;
import net.elrorix.android.lvi.LviNativeSharethroughAd;

/**
 * Helper class for obtaining native ads, as opposed to the banner ads.
 */
public class NativeSharethroughAdHelper extends NativeAdHelper {

    // Indexed by the admin Sharethrough source setting.
    private static final String[] PLACEMENT_KEY_BOX_OFFICE =
            { "BOX_OFFICE_PLACEMENT_KEY_0", "BOX_OFFICE_PLACEMENT_KEY_1" };

    private static final String[] PLACEMENT_KEY_UPCOMING =
            { "UPCOMING_PLACEMENT_KEY_0", "UPCOMING_PLACEMENT_KEY_1" };

    private static final String[] PLACEMENT_KEY_THEATERS =
            { "THEATERS_PLACEMENT_KEY_0", "THEATERS_PLACEMENT_KEY_1" };

    private static final String[] PLACEMENT_KEY_DVD_NEW_RELEASE =
            { "DVD_NEW_RELEASE_PLACEMENT_KEY_0", "DVD_NEW_RELEASE_PLACEMENT_KEY_1" };

    private static final String[] PLACEMENT_KEY_DVD_UPCOMING =
            { "DVD_UPCOMING_PLACEMENT_KEY_0", "DVD_UPCOMING_PLACEMENT_KEY_1" };

    private static final String[] PLACEMENT_KEY_DVD_STREAMING =
            { "DVD_STREAMING_PLACEMENT_KEY_0", "DVD_STREAMING_PLACEMENT_KEY_1" };

    /**
     * Returns a new Sharethrough SDK object for the placement key on every call; no instance is
     * cached.
     */
    public static Sharethrough getSharethroughObject(Context context,
            String placementKey) {
        Sharethrough sharethroughObject = new Sharethrough(context,
                placementKey, true);
        return sharethroughObject;
    }

    /**
     * @param adSection 0=Box office, 1=Upcoming
     * @return Sharethrough placement key.
     */
    private static String getBoxOfficePlacementKey(int adSection) {
        String key;
        // Example: adSection 1 with admin source 0 picks UPCOMING_PLACEMENT_KEY_0, while adSection
        // 2 reaches the default and gives null.
        switch (adSection) {
        case 0:
            key =
                    PLACEMENT_KEY_BOX_OFFICE[ElrorixApplication
                            .getAdminSharethroughSource()];
            break;
        case 1:
            key =
                    PLACEMENT_KEY_UPCOMING[ElrorixApplication
                            .getAdminSharethroughSource()];
            break;
        default:
            key = null;
        }
        return key;
    }

    private static String getTheaterListPlacementKey() {
        // The theater list has a single key pair, so no section is needed.
        return PLACEMENT_KEY_THEATERS[ElrorixApplication
                .getAdminSharethroughSource()];
    }

    /**
     * @param adSection 0=New Releases Tab, 1=New Releases Filter, 2=Upcoming,
     * 3=Streaming
     * @return Sharethrough placement key.
     */
    private static String getDvdPlacementKey(int adSection) {
        String key;
        // Sections 0 and 1 share the new-release pair. For example, adSection 3 with source 1
        // picks DVD_STREAMING_PLACEMENT_KEY_1.
        switch (adSection) {
        case 0:
        case 1:
            key =
                    PLACEMENT_KEY_DVD_NEW_RELEASE[ElrorixApplication
                            .getAdminSharethroughSource()];
            break;
        case 2:
            key =
                    PLACEMENT_KEY_DVD_UPCOMING[ElrorixApplication
                            .getAdminSharethroughSource()];
            break;
        case 3:
            key =
                    PLACEMENT_KEY_DVD_STREAMING[ElrorixApplication
                            .getAdminSharethroughSource()];
            break;
        default:
            key = null;
        }
        return key;
    }

    private static String getPlacementKey(NativeAdPosition adPos, int adSection) {
        String key;
        // All three NativeAdPosition values are handled, so no current value reaches the default;
        // a null adPos throws NullPointerException at the switch.
        switch (adPos) {
        case BoxOffice:
            key = getBoxOfficePlacementKey(adSection);
            break;
        case Theater:
            key = getTheaterListPlacementKey();
            break;
        case Dvd:
            key = getDvdPlacementKey(adSection);
            break;
        default:
            key = null;
        }
        return key;
    }

    @Override
    public LviNativeAd getLviAd(Context context, NativeAdPosition adPos, int adSection,
            Handler updateHandler) {

        // The key is computed before construction, so a bad admin source throws here, before any
        // ad object exists; a null key is passed through unchanged.
        final LviNativeAd lviAd =
                new LviNativeSharethroughAd(context, getPlacementKey(adPos,
                        adSection), getAdType(adPos), updateHandler);

        return lviAd;
    }
}
