/*
 * Stores JSON strings as files through InternalStorage: one properties.json and one viewer file
 * per user platform id. The viewer file name is worked out from the current user's platform id on
 * every call, so reads, writes and deletes follow whichever user is current. When there is no
 * current user, the viewer methods log a warning and do nothing, and getViewerJson returns null.
 */
package com.elrorix.android.storage;

import android.content.Context;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.ElrorixApplication;

public class ObjectCache {
    private final InternalStorage mInternalStorage;

    public ObjectCache(Context context) {
        mInternalStorage = new InternalStorage(context);
    }

    // ###########################
    // # Object Cache Properties #
    // ###########################

    public String getPropertiesJson() {
        String filename = createPropertiesJsonFilename();
        // Null when the file has never been written or could not be read.
        String response = mInternalStorage.readFile(filename);
        return response;
    }

    public void savePropertiesJson(String json) {
        String filename = createPropertiesJsonFilename();
        // Overwrites the whole file; the name does not depend on the current user.
        mInternalStorage.writeFile(json, filename);
    }

    private static String createPropertiesJsonFilename() {
        return "properties.json";
    }

    // ######################
    // # Object Cache Viewer #
    // ######################

    public String getViewerJson() {
        String filename = createViewerJsonFilename();
        String response;
        if (null == filename) {
            Logger.w("FlxCache", "ObjectCache.getViewerJson filename null");
            response = null;
        } else {
            response = mInternalStorage.readFile(filename);
        }
        return response;
    }

    public void saveViewerJson(String json) {
        String filename = createViewerJsonFilename();
        if (null == filename) {
            Logger.w("FlxCache", "ObjectCache.saveViewerJson filename null");
        } else {
            mInternalStorage.writeFile(json, filename);
        }
    }


    public void deleteViewerJson() {
        String filename = createViewerJsonFilename();
        if (null == filename) {
            Logger.w("FlxCache", "ObjectCache.deleteViewerJson filename null");
        } else {
            mInternalStorage.deleteFile(filename);
        }
    }

    private static String createViewerJsonFilename() {
        String platformId;
        // With no current user there is no file name, and each caller turns that into a logged
        // no-op.
        if (null == (platformId = ElrorixApplication.getCurrentUserPlatformId())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: a platform id of "abc123" gives "abc123__viewer.json".
        sb.append(platformId).append("__viewer.json");
        return sb.toString();
    }
}
