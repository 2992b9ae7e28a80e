package net.elrorix.android.ads.model;

/**
 * One ad of the app's ad feed (analytics/ads.json), parsed by AdUtils: which network or house ad
 * fills which placement.
 */
public abstract class Ad {
    /** The feed's target string, e.g. "AdMob", "DART", "AdSense" or "movie|123". */
    public String target;
    /** The placement name, with the sticky and context id suffixes added by AdUtils. */
    public String placement;
    /** How often the ad may be shown; null for no cap. */
    public Integer cap;
    /** "top" or "bottom" for a sticky banner, else null. */
    public String sticky;
    /** The page context (e.g. movie id) the ad is bound to, or null. */
    public Long contextId;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + placement + " " + target + "]";
    }
}
