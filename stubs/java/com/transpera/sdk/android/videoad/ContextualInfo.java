package com.transpera.sdk.android.videoad;

/**
 * Stand-in for the Transpera video ad SDK's ContextualInfo (the SDK is served nowhere): the
 * partner, channel and ad server url the app hands to TransperaAd.Initialize.
 */
public class ContextualInfo {
    public final int partnerId;
    public final String channel;
    public final String url;

    public ContextualInfo(int partnerId, String channel, String url) {
        this.partnerId = partnerId;
        this.channel = channel;
        this.url = url;
    }
}
