package com.elrorix.android.storage;

import android.os.Environment;

import com.elrorix.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import net.elrorix.android.util.StreamHelper;

import net.elrorix.android.ElrorixApplication;

/**
 * Files in the app's directory on external storage (Context.getExternalFilesDir).
 */
public class ExternalStorage {

    private static final String FILE_PROTOCOL = "file://";

    public static boolean isWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The sub directory (for example "wv/") of the app's external files directory; not created here. */
    public static File getExternalFilesDir(String subDir) {
        return new File(ElrorixApplication.getContext().getExternalFilesDir(null), subDir);
    }

    /** Deletes a file given as a path or a "file://" URL; true when it was deleted. */
    public static boolean deleteFile(String fileName) {
        String path = fileName.startsWith(FILE_PROTOCOL) ? fileName.substring(FILE_PROTOCOL.length()) : fileName;
        boolean deleted = new File(path).delete();
        Logger.d("FlxMain", "ExternalStorage.deleteFile " + path + " " + deleted);
        return deleted;
    }

    /** Paths of the files in the sub directory whose names end with suffix; null without the directory. */
    public static Collection<String> findFiles(String subDir, String suffix) {
        File dir = getExternalFilesDir(subDir);
        String[] names = dir.list();
        if (names == null) {
            return null;
        }
        Collection<String> paths = new ArrayList<String>();
        for (String name : names) {
            if (name.endsWith(suffix)) {
                paths.add(new File(dir, name).getPath());
            }
        }
        return paths;
    }

    /** Moves the file to newName in the sub directory; true when it was moved. */
    public static boolean renameFile(String fileName, String subDir, String newName) {
        boolean renamed = new File(fileName).renameTo(new File(getExternalFilesDir(subDir), newName));
        Logger.d("FlxMain", "ExternalStorage.renameFile " + fileName + " to " + subDir + newName + " " + renamed);
        return renamed;
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            return new String(StreamHelper.streamToByteArray(in), "UTF-8");
        } catch (IOException e) {
            Logger.w("FlxMain", "ExternalStorage.readFile " + fileName, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
