/*
 * Reads an InputStream into a byte array in 8192-byte chunks until read returns -1, writing only
 * the n bytes each read filled; the stream is left open.
 */
package net.elrorix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamHelper {

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] streamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
