// Stand-in for the old Optimizely Android SDK's data file downloader (see com.optimizely.Build).
// There is no server here: the data file is read from the app's assets at
// optimizely/<projectId>.json, and a missing file is reported as not found.
package com.optimizely.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.optimizely.Optimizely;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OptimizelyDownloader {

    public static final int NOT_FOUND = 404;
    /** The file was read but is no valid data file. */
    public static final int INVALID_DATA_FILE = 3585;

    private final Optimizely optimizely;

    public OptimizelyDownloader(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Reads the data file on the main thread or on the SDK's executor; the result comes on that thread. */
    public void downloadDataFile(final String projectId, final OptimizelyNetworkResult<String> result,
            boolean onMainThread) {
        Runnable download = new Runnable() {
            @Override
            public void run() {
                String json = read(optimizely.getCurrentContext(), "optimizely/" + projectId + ".json");
                if (json == null) {
                    result.onDownloadError(NOT_FOUND);
                } else {
                    result.onDownloadFinished(json);
                }
            }
        };
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(download);
        } else {
            OptimizelyThreadPoolExecutor.instance().execute(download);
        }
    }

    private String read(Context context, String path) {
        if (context == null) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            optimizely.verboseLog("OptimizelyDownloader", "No data file at %s", path);
            return null;
        }
    }
}
