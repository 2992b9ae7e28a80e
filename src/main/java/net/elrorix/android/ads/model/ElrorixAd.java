package net.elrorix.android.ads.model;

import android.graphics.Bitmap;

/**
 * A house ad: an image (or an HTML page) that leads to a movie, a trailer, a product or a web
 * address. The feed's target reads "kind|url", kind being an AdTarget literal.
 */
public class ElrorixAd extends TaggableAd {

    public enum AdTarget {
        MOVIE("movie"), URL("url"), TRAILER("trailer"), PRODUCT("product"), HTML("html");

        public final String literal;

        AdTarget(String literal) {
            this.literal = literal;
        }
    }

    public AdTarget targetType;
    /** The movie id, address or page the ad leads to. */
    public String url;
    /** Title of an HTML ad's page. */
    public String title;
    public String imageUrl;
    /** The image, once loaded. */
    public Bitmap bitmap;
    /** Image size from the feed ("300x250"), or null. */
    public Integer width;
    public Integer height;
    /** Button labels of an interstitial: button1 acts on the ad, button2 closes it. */
    public String button1;
    public String button2;
}
