package tv.freewheel.ad;

/** A key-value targeting parameter of an ad request (stand-in, see AdManager). */
public class KeyValueConfiguration {

    private final String key;
    private final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
