package tv.freewheel.ad;

/**
 * What an ad request asks for (stand-in, see AdManager). No request is sent, so of its parts only
 * the ad server's url is kept, for the log.
 */
public class AdRequestConfiguration {

    private final String serverUrl;

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
    }
}
