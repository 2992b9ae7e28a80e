package unnamed;

/**
 * With pre-roll ads on, the trailer goes through the ad screen with the app's FreeWheel settings
 * and the device's advertising id; otherwise it plays at once.
 */
public class FandangoVideoPresenterImpl implements FandangoVideoPresenter {

    private final FandangoVideoView view;
    private final ConfigManager configManager;
    private final DeviceIdManager deviceIdManager;

    public FandangoVideoPresenterImpl(FandangoVideoView view, ConfigManager configManager, DeviceIdManager deviceIdManager) {
        this.view = view;
        this.configManager = configManager;
        this.deviceIdManager = deviceIdManager;
    }

    @Override
    public void start() {
        if (!configManager.isPreRollEnabled()) {
            view.playTrailer();
            return;
        }
        deviceIdManager.getAdvertisingId(advertisingId -> view.openFreeWheelActivity(
                configManager.getFreeWheelNetworkId(),
                configManager.getFreeWheelProfile(),
                configManager.getFreeWheelAdsUrl(),
                configManager.getFreeWheelSiteSectionId(),
                configManager.getFreeWheelAssetFallbackId(),
                configManager.getFreeWheelSiteSectionFallbackId(),
                advertisingId));
    }
}
