package net.elrorix.android.ads.model;

/**
 * An AdSense text/image ad: keywords, channel, colours ("#rrggbb") and the web URL it stands for.
 */
public class GoogleAd extends Ad {
    public String keywords;
    public String channelId;
    public String bcolor;
    public String fcolor;
    public String webUrl;
}
