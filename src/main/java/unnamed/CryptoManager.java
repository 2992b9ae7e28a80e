package unnamed;

/** Encrypts stored values with a key of its own. */
public interface CryptoManager {

    /** A new random key, as text to keep. */
    String createKey();

    void setKey(String key);

    String encrypt(String value);

    String decrypt(String value);
}
