/*
 * Handles the system's download-complete broadcast. It looks up the finished file and takes a
 * right id from the file name. If a saved download lock exists for that id, it shows a toast with
 * the title, deletes the lock and passes a right built from the lock's fields to the DRM manager
 * for registration. A finished file with no lock is only logged.
 */
package com.elrorix.android.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrorix.android.drm.DownloadLock;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.R;
import net.elrorix.android.model.LockerRight;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the broadcast carries no download id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        Logger.d("FlxMain", "DownloadBroadcastReceiver.onReceive id " + id + " " + intent.getAction());
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            String localFile = DownloadHelper.queryDownloadManagerForFile(id);
            // A null path means the download has no successful status (see
            // queryDownloadManagerForFile). Paths without the package string are ignored, and so
            // are caption files ending in .ttml, so only the main asset leads to registration.
            if (localFile != null && localFile.contains("net.elrorix.android") && !localFile.endsWith(".ttml")) {
                long rightId = extractRightId(localFile);
                DownloadLock downloadLock = new DownloadLock(rightId);
                if (downloadLock.exists()) {
                    String logTitle = downloadLock.getTitle();
                    String rightType = downloadLock.getRightType();
                    long assetId = downloadLock.getAssetId();
                    Toast.makeText(context, context.getString(R.string.download_toast, logTitle), Toast.LENGTH_LONG).show();
                    // Deleted after its fields were read; once the lock is gone,
                    // isMovieDownloadInProgress reports false for this right.
                    downloadLock.delete();

                    // setup DRM license
                    Logger.d("FlxMain", "DownloadBroadcastReceiver.onReceive registering");
                    LockerRight right = LockerRight.getMockInstance(rightId, logTitle, rightType, assetId);
                    Drm.manager().registerAssetOnDownloadComplete(right);
                } else {
                    Logger.w("FlxMain", "DownloadBroadcastReceiver.onReceive missing download lock");
                }
            }
        }
    }

    private static long extractRightId(String fileName) {
        long rightId = 0;
        int slashPos = fileName.lastIndexOf("/");
        int dotPos = fileName.lastIndexOf(".");
        if (slashPos > -1 && dotPos > -1) {
            String id = fileName.substring(slashPos + 1, dotPos).split("_")[0];
            try {
                rightId = Long.valueOf(id);
            } catch (NumberFormatException e) {
            }
        }
        return rightId;
    }

}
