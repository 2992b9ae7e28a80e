package tv.freewheel.ad;

/** The video an ad request is for (stand-in, see AdManager; nothing is sent). */
public class VideoAssetConfiguration {

    public VideoAssetConfiguration(String id, IConstants.IdType idType, double duration,
            IConstants.VideoAssetDurationType durationType, IConstants.VideoAssetAutoPlayType autoPlayType) {
    }

    public void setFallbackId(String fallbackId) {
    }
}
