package com.google.ads;

/**
 * Stand-in for the legacy AdSense for Mobile Apps AdSenseSpec: what a GoogleAdView asks for.
 */
public class AdSenseSpec {
    private final String mClientId;
    private String mCompanyName;
    private String mAppName;
    private String mKeywords;
    private String mChannel;
    private AdType mAdType;
    private ExpandDirection mExpandDirection;
    private String mColorBackground;
    private String mColorText;
    private boolean mAdTestEnabled;

    public AdSenseSpec(String clientId) {
        mClientId = clientId;
    }

    public AdSenseSpec setCompanyName(String companyName) {
        mCompanyName = companyName;
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        mAppName = appName;
        return this;
    }

    public AdSenseSpec setKeywords(String keywords) {
        mKeywords = keywords;
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public AdSenseSpec setAdType(AdType adType) {
        mAdType = adType;
        return this;
    }

    public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
        mExpandDirection = expandDirection;
        return this;
    }

    public AdSenseSpec setColorBackground(String colorBackground) {
        mColorBackground = colorBackground;
        return this;
    }

    public AdSenseSpec setColorText(String colorText) {
        mColorText = colorText;
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        mAdTestEnabled = adTestEnabled;
        return this;
    }

    public enum AdType {
        TEXT, IMAGE, TEXT_IMAGE
    }

    public enum ExpandDirection {
        TOP, BOTTOM
    }
}
