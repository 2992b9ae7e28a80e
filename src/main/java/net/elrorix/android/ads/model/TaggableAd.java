package net.elrorix.android.ads.model;

/**
 * An ad carrying the feed's numeric tag, which identifies it in the ad event tracking.
 */
public abstract class TaggableAd extends Ad {
    public Integer tag;
}
