/*
 * Holds the key given to setKey and the IV given at construction; encrypt and decrypt both go
 * through run, which builds a new Cipher for each call. Text is UTF-8 encoded before encryption,
 * and ciphertext travels as Base64 with no line breaks. createKey only returns the key text, so
 * setKey must be called with it before any encrypt or decrypt.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC, PKCS5 padding) with the given initialisation vector; keys and values travel as Base64 text. */
public class CryptoManagerImpl implements CryptoManager {

    private final byte[] iv;
    private SecretKeySpec key;

    public CryptoManagerImpl(byte[] iv) {
        this.iv = iv;
    }

    @Override
    public String createKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 256-bit key is 32 bytes, so its Base64 text has 44 characters.
            generator.init(256);
            return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked exceptions are wrapped so callers of the interface need not declare them.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setKey(String key) {
        // Any key length is accepted here; lengths other than 16, 24 or 32 bytes fail later, at
        // cipher.init in run.
        this.key = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    @Override
    public String encrypt(String value) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String value) {
        // Malformed Base64 text throws IllegalArgumentException here, before the cipher runs.
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES/CBC needs a 16-byte IV; another length fails here, and that failure surfaces as
            // IllegalStateException.
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
