package net.elrorix.android.ads.model;

/**
 * An AdMob banner: the publisher channel and the request keywords (comma separated).
 */
public class AdMobAd extends Ad {
    public String channelId;
    public String keywords;
}
