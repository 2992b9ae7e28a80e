/*
 * Reads, writes and deletes whole text files in the app's private files directory through the
 * Context file APIs. Failures are logged and swallowed: readFile returns null for a missing or
 * unreadable file, writeFile reports nothing, and deleteFile returns a boolean. Each call opens
 * and closes its own stream, so no state is kept between calls apart from the Context.
 */
package com.elrorix.android.storage;

import android.content.Context;

import com.elrorix.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.elrorix.android.util.StreamHelper;

public class InternalStorage {
    private final Context mContext;

    public InternalStorage(Context context) {
        mContext = context;
    }

    /**
     * Read a file from internal storage
     */
    public String readFile(String filename) {
        Logger.d("FlxCache", "InternalStorage.readFile " + filename);
        String result = null;
        InputStream inputStream = null;
        try {
            // open the file, read the contents and return it as a string
            inputStream = new BufferedInputStream(mContext.openFileInput(filename));
            // Bytes are decoded with the platform default charset, the same one data.getBytes()
            // uses in writeFile. Both sides must use the same charset for text to round-trip.
            result = new String(StreamHelper.streamToByteArray(inputStream));
        } catch (FileNotFoundException e) {
            // A missing file is logged only at debug level, and result stays null.
            Logger.d("FlxCache", "InternalStorage.readFile " + filename + " file not found");
        } catch (IOException e) {
            Logger.w("FlxCache", "InternalStorage.readFile " + filename, e);
        } finally {
            // Closing in finally releases the file handle on every path. A failure to close is
            // ignored because the result has already been read.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Writes a String to internal storage using the filename.
     */
    public void writeFile(String data, String filename) {
        Logger.d("FlxCache", "InternalStorage.writeFile " + filename);
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name instead of appending to it. A
            // null data throws NullPointerException at getBytes, which is not caught here.
            outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(data.getBytes());
        } catch (FileNotFoundException e) {
            Logger.w("FlxCache", "InternalStorage.writeFile " + filename, e);
        } catch (IOException e) {
            Logger.w("FlxCache", "InternalStorage.writeFile " + filename, e);
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes a file from internal storage.
     */
    public boolean deleteFile(String filename) {
        // False when the file did not exist or could not be removed.
        boolean result = mContext.deleteFile(filename);
        Logger.d("FlxCache", "InternalStorage.deleteFile " + filename + " " + result);
        return result;
    }
}
