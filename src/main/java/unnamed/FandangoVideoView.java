package unnamed;

/** The trailer screen: opens the ad pre-roll or plays the trailer at once. */
public interface FandangoVideoView {

    void openFreeWheelActivity(int networkId, String fwProfile, String fwAdsURL, String fwSiteSectionId,
            String fwAssetFallbackId, String fwSiteSectionFallbackId, String advertisingId);

    void playTrailer();
}
