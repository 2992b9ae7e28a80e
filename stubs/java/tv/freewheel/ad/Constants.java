package tv.freewheel.ad;

/** The stand-in's names (see AdManager). */
final class Constants implements IConstants {

    static final Constants INSTANCE = new Constants();

    public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }

    public String INFO_KEY_SUCCESS() { return "success"; }

    public String EVENT_SLOT_STARTED() { return "slotStarted"; }

    public String EVENT_SLOT_ENDED() { return "slotEnded"; }

    public String INFO_KEY_CUSTOM_ID() { return "customId"; }

    public String EVENT_AD_IMPRESSION() { return "defaultImpression"; }

    public String INFO_KEY_AD_ID() { return "adId"; }

    public String TIME_POSITION_CLASS_PREROLL() { return "PREROLL"; }

    public String ACTIVITY_STATE_RESUME() { return "resume"; }

    public String ACTIVITY_STATE_PAUSE() { return "pause"; }

    public String ACTIVITY_STATE_RESTART() { return "restart"; }

    public String ACTIVITY_STATE_START() { return "start"; }

    public String ACTIVITY_STATE_STOP() { return "stop"; }

    public String EVENT_AD_CLICK() { return "defaultClick"; }
}
