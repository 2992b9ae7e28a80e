package unnamed;

/**
 * The app's ad settings for trailers: pre-roll ads on, and the FreeWheel network, profile, ad
 * server and site section they come from. The ad service is not rebuilt (its SDK stand-in answers
 * every request with no ad), so these are placeholders that name no real account.
 */
public class ConfigManager {

    public boolean isPreRollEnabled() {
        return true;
    }

    public int getFreeWheelNetworkId() {
        return 1;
    }

    public String getFreeWheelProfile() {
        return "elrorix_android";
    }

    public String getFreeWheelAdsUrl() {
        return "https://ads.freewheel.example/ad/g/1";
    }

    public String getFreeWheelSiteSectionId() {
        return "elrorix_android_trailers";
    }

    public String getFreeWheelAssetFallbackId() {
        return "0";
    }

    public String getFreeWheelSiteSectionFallbackId() {
        return "0";
    }
}
