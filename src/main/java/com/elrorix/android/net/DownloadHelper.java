/*
 * Downloads protected video assets and their captions through the system DownloadManager into the
 * "wv/" folder of the app's external files directory, naming each file after its right id. For
 * each enqueued asset, a DownloadLock is saved with the system download id, title, right type and
 * asset id; the broadcast receiver later reads and deletes it. A download counts as in progress
 * while an asset file and its lock both exist. Cancel and delete remove the system request, the
 * lock, the caption file and the asset, and unregister it from DRM. The remaining methods estimate
 * progress and free space and format byte counts.
 */
package com.elrorix.android.net;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.drm.DownloadLock;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.storage.ExternalStorage;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.WorkerThreads;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.User;
import net.elrorix.android.util.HttpHelper;

/**
 * All members are static; downloadMovie and cancelMovieDownload are synchronized on the class, so
 * an enqueue and a cancel cannot interleave.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadHelper {

    public static final String FILE_PROTOCOL = "file://";
    public static final String WV_DIR = "wv/";

    /**
     * Steps run in order: skip if already in progress, drop any stale queued request, enqueue the
     * asset, and save a lock only when the enqueue returned a real id. Captions are fetched only
     * after the asset was enqueued, and their download id is not recorded anywhere.
     */
    public static synchronized void downloadMovie(LockerRight right) {
        if (isMovieDownloadInProgress(right.rightId)) {
            Logger.w("FlxMain", "DownloadHelper.downloadMovie aborted due to download in progress");
        } else {

            String uri = right.getDownloadUri();
            if (uri != null) {
                DownloadLock queuedLock = new DownloadLock(right.rightId);
                if (queuedLock.exists()) {
                    // A request may still be queued with no file yet; remove it before enqueuing.
                    cancelDownload(queuedLock.getDownloadId());
                }
                String filename = createAssetFileName(right.rightId, uri);
                long id = download(uri, WV_DIR, filename);
                if (id != -1) {
                    createAssetDownloadLock(right, id);

                    // fetch captions in same location
                    uri = right.getDownloadCaptionsUri();
                    if (uri != null && !"".equals(uri)) {
                        filename = createCaptionsFileName(right.rightId);
                        download(uri, WV_DIR, filename);
                    }
                }
            }
        }
    }

    private static String createAssetFileName(long rightId, String uri) {
        return rightId + getFileExtension(uri);
    }

    private static String createCaptionsFileName(long rightId) {
        return rightId + ".ttml";
    }

    private static String getFileExtension(String uri) {
        String ext = "";
        if (uri != null) {
            String tmp = uri.split("\\?")[0];
            int extPeriodPos = tmp.lastIndexOf(".");
            int pathSlashPos = tmp.lastIndexOf("/");
            if (pathSlashPos < extPeriodPos) {
                ext = tmp.substring(extPeriodPos);
            }
        }
        return ext;
    }

    private static void createAssetDownloadLock(LockerRight right, long id) {
        DownloadLock downloadLock = new DownloadLock(right.rightId);
        downloadLock.setDownloadId(id);
        downloadLock.setTitle(right.getTitle());
        downloadLock.setRightType(right.getRightType().name());
        downloadLock.setAssetId(right.assetId);
        downloadLock.save();
    }

    /**
     * Scans only movies and episodes of the current user and stops at the first one in progress;
     * returns false when no user is signed in.
     */
    public static boolean isMovieDownloadInProgress() {
        boolean inProgress = false;
        User user = AccountManager.instance().getUser();
        if (user != null) {
            for (LockerRight right : user.getLockerRights()) {
                if (right.isMovie() || right.isEpisode()) {
                    if (isMovieDownloadInProgress(right.rightId)) {
                        inProgress = true;
                        break;
                    }
                }
            }
        }
        return inProgress;
    }

    /**
     * @param right Either single movie or TV season
     */
    public static boolean isMovieDownloadInProgress(LockerRight right) {
        // For a season, true if any child episode is in progress.
        if (right.isSeason()) {
            for (Long epRightId : right.getChildRightIds()) {
                if (isMovieDownloadInProgress(epRightId)) {
                    return true;
                }
            }
            return false;
        }

        return isMovieDownloadInProgress(right.rightId);
    }

    /**
     * Requires both an asset file on disk and a lock. So this is false while a request is queued
     * but no file exists yet, and false again once the receiver has deleted the lock.
     */
    public static boolean isMovieDownloadInProgress(long movieRightId) {
        boolean inProcess = false;
        if (isDownloaded(movieRightId)) {
            DownloadLock downloadLock = new DownloadLock(movieRightId);
            if (downloadLock.exists()) {
                inProcess = true;
            }
        }
        return inProcess;
    }

    /**
     * Acts only when an asset file exists. It removes the system request and the lock if a lock is
     * present, and then deletes the caption file whether or not a lock was found.
     */
    public static synchronized void cancelMovieDownload(long rightId) {
        if (isDownloaded(rightId)) {
            DownloadLock downloadLock = new DownloadLock(rightId);
            if (downloadLock.exists()) {
                cancelDownload(downloadLock.getDownloadId());
                downloadLock.delete();
            }

            // delete downloaded captions file on cancel
            String captionFile = findDownloadCaptionsFile(rightId);
            if (captionFile != null) {
                ExternalStorage.deleteFile(captionFile);
            }
        }
    }

    public static String findDownloadedMovie(long rightId) {
        return findDownloadedAsset(rightId, false);
    }

    public static boolean isDownloaded(LockerRight right) {
        if (right.isSeason()) {
            for (Long epRightId : right.getChildRightIds()) {
                if (isDownloaded(epRightId)) {
                    return true;
                }
            }
            return false;
        }

        return isDownloaded(right.rightId);
    }

    /**
     * True for a partial file as well as a finished one, because it only checks that a matching
     * file exists.
     */
    public static boolean isDownloaded(long rightId) {
        return findDownloadedAsset(rightId, false) != null;
    }

    private static String findDownloadedAsset(long rightId, boolean checkLimboLockFile) {
        // A null uri gives an empty extension, so the prefix is the bare id, e.g. "42".
        String prefix = createAssetFileName(rightId, null);
        return searchForNonLockNonRightFile(prefix, WV_DIR, false);
    }

    private static String searchForNonLockNonRightFile(String fileName, String subDir, boolean checkLimboLockFile) {
        String prefix = fileName;
        String foundFile = null;
        String lockFileFound = null;
        File dir = ExternalStorage.getExternalFilesDir(subDir);
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    String fn = files[i];
                    if (fn.equals(prefix) || fn.startsWith(prefix + ".")) {
                        if (fn.endsWith(".dlck") || fn.endsWith(".rght") || fn.endsWith(".ttml")) {
                            if (fn.endsWith(".dlck")) {
                                lockFileFound = FILE_PROTOCOL + dir + "/" + fn;
                            }
                        } else {
                            foundFile = FILE_PROTOCOL + dir + "/" + fn;
                            Logger.d("FlxMain", "DownloadHelper.searchForNonLockNonRightFile found " + foundFile);
                        }
                    }
                }
                // When asked to, a lock with no asset beside it is deleted and null is returned.
                if (checkLimboLockFile && foundFile == null && lockFileFound != null) {
                    // zombie lock file
                    Logger.i("FlxMain", "DownloadHelper.searchForNonLockNonRightFile removing lock file in limbo state");
                    ExternalStorage.deleteFile(lockFileFound);
                } else if (foundFile != null) {
                    return foundFile;
                }
            }
        }
        return null;
    }

    /**
     * Only the exact name "<id>.ttml" matches; the first match ends the scan.
     */
    public static String findDownloadCaptionsFile(long rightId) {
        String fileName = null;
        File dir = ExternalStorage.getExternalFilesDir(WV_DIR);
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            if (null != files) {
                String captionsFileName = createCaptionsFileName(rightId);
                for (int i = 0; i < files.length; i++) {
                    String fn = files[i];
                    if (fn.equals(captionsFileName)) {
                        fileName = FILE_PROTOCOL + dir + "/" + fn;
                        Logger.d("FlxDrm", "DownloadHelper.findDownloadCaptionsFile found " + fileName);
                        break;
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Captions are deleted even when no asset is found. DRM unregistering happens only for an
     * existing asset, and the result reports only whether the asset file was deleted.
     */
    public static boolean deleteDownloadedMovie(LockerRight right) {
        boolean deleted = false;
        String filename = findDownloadCaptionsFile(right.rightId);
        if (filename != null) {
            ExternalStorage.deleteFile(filename);
        }
        filename = findDownloadedAsset(right.rightId, false);
        if (filename != null) {
            Drm.manager().unregisterLocalAsset(right);
            deleted = ExternalStorage.deleteFile(filename);
        }
        return deleted;
    }

    /**
     * Returns -1 when external storage is not writable; callers treat -1 as "not enqueued". The
     * destination is relative to the app's external files root, e.g. "wv/42.wvm", so the subfolder
     * is created first.
     */
    protected static long download(String uri, String subDir, String fileName) {
        long id = -1;
        if (ExternalStorage.isWriteable()) {
            createSubDir(subDir);
            Context context = ElrorixApplication.getContext();
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
            request.setDestinationInExternalFilesDir(context, null, subDir + fileName);
            id = downloadManager.enqueue(request);
            Logger.d("FlxMain", "DownloadHelper.download " + id + " to " + subDir + fileName + " from " + uri);
        }
        return id;
    }

    protected static void cancelDownload(long id) {
        DownloadManager downloadManager = (DownloadManager) ElrorixApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(id);
    }

    /**
     * Gives the local URI only for a row with successful status; a missing row or any other status
     * gives null. The cursor is closed in finally even if reading a column fails.
     */
    protected static String queryDownloadManagerForFile(long queryId) {
        DownloadManager downloadManager = (DownloadManager) ElrorixApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(queryId);
        Cursor c = downloadManager.query(query);
        String value = null;
        try {
        if (c.moveToFirst()) {
            int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusIndex)) {
                int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                value = c.getString(uriIndex);
                Logger.d("FlxMain", "DownloadHelper.queryDownloadManagerForFile found " + value);
            } else {
                Logger.d("FlxMain", "DownloadHelper.queryDownloadManagerForFile non-successful status " + c.getInt(statusIndex));
            }
        }
        } finally {
            c.close();
        }
        return value;
    }

    private static void createSubDir(String subDir) {
        File storePath = ExternalStorage.getExternalFilesDir(subDir);
        if (!storePath.exists()) {
            boolean successful = storePath.mkdirs(); // Create the folder including parent if necessary
            if (successful) {
                Logger.d("FlxMain", "DownloadHelper.createSubDir created " + storePath);
            }
        }
    }

    /**
     * Both sizes are shown in the total's unit. Total 734,003,200 bytes gives "700 MB";
     * 367,001,600 bytes downloaded, forced to MB, gives "350 MB"; the result is "350 of 700 MB".
     */
    public static String getMovieDownloadProgress(LockerRight r) {
        String totalSize = "";
        long totalBytes = r.getDownloadAssetSizeRaw();
        if (totalBytes > 0) {
            totalSize = readableFileSize(totalBytes);
        }
        String downloadedSize = "";
        long downloadedBytes = findDownloadedMovieSize(r.rightId);
        if (downloadedBytes > 0) {
            downloadedSize = readableFileSizeCustom(downloadedBytes,
                    totalSize.substring(totalSize.indexOf(" ") + 1));
        }
        // The downloaded number is shown only when its string contains the total's unit; otherwise
        // "0" is shown.
        String progress = (downloadedSize.contains(totalSize.substring(totalSize.indexOf(" ") + 1))
                ? downloadedSize.substring(0, downloadedSize.indexOf(" "))
                : "0")
                + " of " + totalSize;
        return progress;
    }

    public static long findDownloadedMovieSize(long rightId) {
        String file = findDownloadedAsset(rightId, false);
        if (file.startsWith(FILE_PROTOCOL)) {
            file = file.substring(7);
        }
        File asset = new File(file);
        long bytes = asset.length();
        return bytes;
    }

    /**
     * Free bytes on external storage, minus what each in-progress movie or episode still has to
     * fetch (expected size minus bytes on disk). With 5 GB free and one 2 GB download that is 0.5
     * GB done, this gives 3.5 GB. The result can be negative.
     */
    public static long findRemainingSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting the block size to long makes the product long, so large volumes do not overflow
        // int.
        long remainingSpace = stat.getAvailableBlocks() * ((long)stat.getBlockSize());
        User user = AccountManager.instance().getUser();
        if (user != null) {
            for (LockerRight right : user.getLockerRights()) {
                if (right.isMovie() || right.isEpisode()) {
                    if (isMovieDownloadInProgress(right.rightId)) {
                        long remainingBytes = right.getDownloadAssetSizeRaw() - findDownloadedMovieSize(right.rightId);
                        remainingSpace -= remainingBytes;
                    }
                }
            }
        }
        return remainingSpace;
    }

    /**
     * Runs on a worker thread and reports through the handler as a Message with what 0 and obj set
     * to an Integer. The size is -1 when the URL is malformed or the request fails.
     */
    public static void getRemoteFileSize(final String url, final Handler callback) {
        WorkerThreads.instance().invokeLater(new Runnable() {
            public void run() {
                int size = -1;
                try {
                    URL u = new URL(url);
                    size = HttpHelper.getRemoteFileSize(u);
                    Logger.d("FlxMain", "DownloadHelper.getRemoteFileSize " + url + " " + size);
                } catch (MalformedURLException mue) {
                    Logger.e("FlxMain", "DownloadHelper.getRemoteFileSize " + url, mue);
                } catch (IOException ioe) {
                    Logger.e("FlxMain", "DownloadHelper.getRemoteFileSize " + url, ioe);
                }
                callback.sendMessage(Message.obtain(null, 0, Integer.valueOf(size)));
            }
        });
    }

    /**
     * Each index is the power of 1024 for that unit: 0 is bytes, 2 is megabytes.
     */
    private static final String[] units = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Convert a byte count into a human-readable file size
     * 
     * @param size the number of bytes to convert
     * @return human-readable file size
     */
    public static String readableFileSize(long size) {
        return readableFileSizeCustom(size, null);
    }

    /**
     * Without a forced unit, the group is floor(log1024(size)): 1,500,000 bytes gives 2.05, so
     * group 2, and 1.43 formats as "1 MB". A forced "MB" selects group 2, and any other non-null
     * value selects group 3 (GB). A size of 0 or less gives "0" with no unit.
     */
    public static String readableFileSizeCustom(long size, String forcedDigitGroups) {
        String result = "0";
        if (size <= 0) {
            result = "0";
        } else {
            int digitGroups;
            if (forcedDigitGroups == null) {
                digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            } else {
                if (forcedDigitGroups.equals("MB")) {
                    digitGroups = 2;
                } else {
                    digitGroups = 3;
                }
            }
            // Units below GB are shown as whole numbers; GB and above keep one decimal, e.g. 1.5
            // GB.
            DecimalFormat format = new DecimalFormat(digitGroups < 3 ? "##0" : "#.#");
            result = format.format(size / Math.pow(1024, digitGroups)) + " "
                    + DownloadHelper.units[digitGroups];
        }
        return result;
    }
}
