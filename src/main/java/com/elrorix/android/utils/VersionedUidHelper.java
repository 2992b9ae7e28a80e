package com.elrorix.android.utils;

import android.content.ContentResolver;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Device and install identifiers, sent as hashes only. The device ones are derived from
 * Settings.Secure.ANDROID_ID; the install one also takes a random part, so it changes with each
 * install. The caller stores each value once it is made.
 */
public class VersionedUidHelper {

    /** SHA-1 hex of the device id. */
    public static String getUdt(ContentResolver contentResolver) {
        return hash("SHA-1", getDeviceId(contentResolver));
    }

    /** SHA-512 hex of the device id. */
    public static String getDeviceHash(ContentResolver contentResolver) {
        return hash("SHA-512", getDeviceId(contentResolver));
    }

    /** SHA-512 hex of the device id and a random UUID. */
    public static String getInstallHash(ContentResolver contentResolver) {
        return hash("SHA-512", getDeviceId(contentResolver) + UUID.randomUUID());
    }

    /** ANDROID_ID, or a random UUID where the device has none. */
    private static String getDeviceId(ContentResolver contentResolver) {
        String id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        return (id == null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
    }

    private static String hash(String algorithm, String value) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
