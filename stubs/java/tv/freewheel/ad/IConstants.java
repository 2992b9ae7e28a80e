package tv.freewheel.ad;

/** Names of the events, keys, states and types of the ad SDK (stand-in, see AdManager). */
public interface IConstants {

    String EVENT_REQUEST_COMPLETE();

    String INFO_KEY_SUCCESS();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String INFO_KEY_CUSTOM_ID();

    String EVENT_AD_IMPRESSION();

    String INFO_KEY_AD_ID();

    String TIME_POSITION_CLASS_PREROLL();

    String ACTIVITY_STATE_RESUME();

    String ACTIVITY_STATE_PAUSE();

    String ACTIVITY_STATE_RESTART();

    String ACTIVITY_STATE_START();

    String ACTIVITY_STATE_STOP();

    String EVENT_AD_CLICK();

    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }
}
