package tv.freewheel.ad;

/** A key-value targeting parameter of an ad request (stand-in, see AdManager; nothing is sent). */
public class KeyValueConfiguration {

    public KeyValueConfiguration(String key, String value) {
    }
}
