package com.elrorix.android.storage;

import com.elrorix.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A small record kept as one text file on external storage, so it stays with downloaded files.
 * Subclasses name the file and turn their fields into the content and back; fields are joined by
 * "ZZZZ".
 */
public abstract class ExternalPreferenceFile {

    private static final String SEPARATOR = "ZZZZ";

    protected abstract String createFileName();

    protected abstract String createFileSubDir();

    protected abstract String createFileContent();

    /** Returns false when the content does not hold a complete record. */
    protected abstract boolean parseFileContent(String fileContents);

    /** Null for null content. */
    protected static String[] split(String fileContents) {
        return fileContents == null ? null : fileContents.split(SEPARATOR, -1);
    }

    /** Reads and parses the file; false when it is missing, unreadable or incomplete. */
    protected boolean read() {
        File file = getFile();
        String content = file.exists() ? ExternalStorage.readFile(file.getPath()) : null;
        return content != null && parseFileContent(content);
    }

    /** Writes the current content, creating the sub directory; false when storage is not writeable or writing fails. */
    public boolean save() {
        if (!ExternalStorage.isWriteable()) {
            Logger.w("FlxMain", "ExternalPreferenceFile.save storage not writeable");
            return false;
        }
        File file = getFile();
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(createFileContent().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Logger.w("FlxMain", "ExternalPreferenceFile.save " + file, e);
            return false;
        } finally {
            close(out);
        }
    }

    public boolean delete() {
        return getFile().delete();
    }

    private File getFile() {
        return new File(ExternalStorage.getExternalFilesDir(createFileSubDir()), createFileName());
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
