package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.List;

/** What an ad request asks for (stand-in, see AdManager). */
public class AdRequestConfiguration {

    private final String serverUrl;
    private final String profile;
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
        keyValues.add(keyValue);
    }
}
