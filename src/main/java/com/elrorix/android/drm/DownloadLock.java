/*
 * Persists one download-lock record per right id as a small text file under the "wv/" subdirectory
 * and reads it back on construction. The record holds five values joined by "ZZZZ". Null or empty
 * strings are written as "." and read back as null, which the getters then return as an empty
 * string.
 */
package com.elrorix.android.drm;

import com.elrorix.android.storage.ExternalPreferenceFile;
import com.elrorix.android.utils.Logger;

public class DownloadLock extends ExternalPreferenceFile {

    private boolean exists;

    public static final String EXTENSION = ".dlck";

    private long rightId;
    private long downloadId;
    private String title;
    private String rightType;
    private long assetId;

    public DownloadLock(long rightId) {
        // rightId is set before read() because the file name this class supplies is built from it.
        // exists reflects only this read, and nothing here updates it.
        this.rightId = rightId;
        this.exists = read();
        if (this.exists) {
            Logger.d("FlxDrm", "DownloadLock for " + rightId + " exist");
        } else {
            Logger.d("FlxDrm", "DownloadLock for " + rightId + " does not exist");
        }
    }

    public boolean exists() {
        if (!exists) {
            Logger.w("FlxDrm", "DownloadLock for " + rightId + " does not exist");
        }
        return exists;
    }

    protected String createFileName() {
        return this.rightId + EXTENSION;
    }

    protected String createFileSubDir() {
        return "wv/";
    }

    protected String createFileContent() {
        // For example, right 42, download 7, no title, type "rental" and asset 99 give
        // "42ZZZZ7ZZZZ.ZZZZrentalZZZZ99".
        return this.rightId + "ZZZZ" + this.downloadId + "ZZZZ"
                + deNull(this.title) + "ZZZZ" + deNull(this.rightType)
                + "ZZZZ" + this.assetId;
    }

    protected boolean parseFileContent(String fileContents) {
        String[] split = split(fileContents);
        // Content that does not split into exactly five parts is rejected and leaves the fields
        // untouched. Otherwise the stored right id replaces the constructor's value.
        if (split != null && split.length == 5) {
            this.rightId = Long.valueOf(split[0]);
            this.downloadId = Long.valueOf(split[1]);
            this.title = (".".equals(split[2])) ? null : split[2];
            this.rightType = (".".equals(split[3])) ? null : split[3];
            this.assetId = Long.valueOf(split[4]);
            return true;
        }
        return false;
    }

    public long getRightId() {
        return rightId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getRightType() {
        return rightType == null ? "" : rightType;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    private static String deNull(String s) {
        return (s == null || s.equals("")) ? "." : s;
    }

}
