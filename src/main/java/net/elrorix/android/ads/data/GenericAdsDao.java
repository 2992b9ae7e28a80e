package net.elrorix.android.ads.data;

/**
 * Ad data access: screens that wait for the ad feed register an AdsListener with AdManager.
 */
public class GenericAdsDao {

    /**
     * Told when AdManager has a new set of ads.
     */
    public interface AdsListener {
        void onAdsLoaded();
    }
}
