package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdsRequest: the ad tag to request and where the ads would play.
 */
public class AdsRequest {
    private String mAdTagUrl;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    /** No ad ever plays (see AdsLoader), so the container is not kept. */
    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
