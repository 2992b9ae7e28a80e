package com.google.ads;

/**
 * Stand-in for the legacy AdSense for Mobile Apps AdSenseSpec: what a GoogleAdView asks for. No ad
 * is ever served (see GoogleAdView), so the settings are taken and not kept.
 */
public class AdSenseSpec {

    public AdSenseSpec(String clientId) {
    }

    public AdSenseSpec setCompanyName(String companyName) {
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        return this;
    }

    public AdSenseSpec setKeywords(String keywords) {
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        return this;
    }

    public AdSenseSpec setAdType(AdType adType) {
        return this;
    }

    public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
        return this;
    }

    public AdSenseSpec setColorBackground(String colorBackground) {
        return this;
    }

    public AdSenseSpec setColorText(String colorText) {
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        return this;
    }

    public enum AdType {
        TEXT, IMAGE, TEXT_IMAGE
    }

    public enum ExpandDirection {
        TOP, BOTTOM
    }
}
