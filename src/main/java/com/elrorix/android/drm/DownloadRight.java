/*
 * Persists the download details for one right id (download URI, license proxy, queue id, device id
 * and captions URI) in a text file under "wv/" named after the id. Values follow the id, joined
 * with "ZZZZ", using "." for null or empty. Parsing turns "." back into null and the getters
 * return "" for null, so an empty value round-trips as empty. The setters return this so calls can
 * be chained.
 */
package com.elrorix.android.drm;

import com.elrorix.android.storage.ExternalPreferenceFile;
import com.elrorix.android.utils.Logger;

public class DownloadRight extends ExternalPreferenceFile {

    private boolean exists;

    public static final String EXTENSION = ".rght";

    /**
     * Fixed by the constructor; parsing ignores the id stored in the file's first field.
     */
    private final long rightId;
    private String downloadUri;
    private String licenseProxy;
    private String queueId;
    private String deviceId;
    private String captionsUri;

    public DownloadRight(long rightId) {
        // rightId is assigned before read() because the file name comes from it. exists records
        // only this read.
        this.rightId = rightId;
        this.exists = read();
        if (this.exists) {
            Logger.d("FlxDrm", "DownloadRight for " + rightId + " exist");
        } else {
            Logger.d("FlxDrm", "DownloadRight for " + rightId + " does not exist");
        }
    }

    public boolean exists() {
        if (!exists) {
            Logger.w("FlxDrm", "DownloadRight for " + rightId + " does not exist");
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
        return this.rightId + "ZZZZ" + deNull(this.downloadUri)
                + "ZZZZ" + deNull(this.licenseProxy) + "ZZZZ"
                + deNull(this.queueId) + "ZZZZ" + deNull(this.deviceId)
                + "ZZZZ" + deNull(this.captionsUri);
    }

    protected boolean parseFileContent(String fileContents) {
        String[] split = split(fileContents);
        // Exactly six parts are required; anything else is rejected and the fields stay as they
        // were.
        if (split != null && split.length == 6) {
            this.downloadUri = (".".equals(split[1])) ? null : split[1];
            this.licenseProxy = (".".equals(split[2])) ? null : split[2];
            this.queueId = (".".equals(split[3])) ? null : split[3];
            this.deviceId = (".".equals(split[4])) ? null : split[4];
            this.captionsUri = (".".equals(split[5])) ? null : split[5];
            return true;
        }
        return false;
    }

    public String getDownloadUri() {
        return downloadUri == null ? "" : downloadUri;
    }

    public String getLicenseProxy() {
        return licenseProxy == null ? "" : licenseProxy;
    }

    public String getQueueId() {
        return queueId == null ? "" : queueId;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public String getCaptionsUri() {
        return captionsUri == null ? "" : captionsUri;
    }

    public DownloadRight setDownloadUri(final String downloadUri) {
        this.downloadUri = downloadUri;
        return this;
    }

    public DownloadRight setLicenseProxy(final String licenseProxy) {
        this.licenseProxy = licenseProxy;
        return this;
    }

    public DownloadRight setQueueId(final String queueId) {
        this.queueId = queueId;
        return this;
    }

    public DownloadRight setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public DownloadRight setCaptionsUri(final String captionsUri) {
        this.captionsUri = captionsUri;
        return this;
    }

    private static String deNull(String s) {
        // A real value of "." cannot be told apart from null after a round trip and comes back as
        // an empty string.
        return (s == null || s.equals("")) ? "." : s;
    }

}
