package net.elrorix.android.ads.model;

import com.google.ads.AdSenseSpec;

/**
 * An AdSense request that also names the user's country and city (or postal code), for local ads.
 */
public class ExtendedAdSenseSpec extends AdSenseSpec {

    private String userCountry;
    private String userCity;

    public ExtendedAdSenseSpec(String clientId) {
        super(clientId);
    }

    public ExtendedAdSenseSpec setUserCountry(String userCountry) {
        this.userCountry = userCountry;
        return this;
    }

    public ExtendedAdSenseSpec setUserCity(String userCity) {
        this.userCity = userCity;
        return this;
    }
}
