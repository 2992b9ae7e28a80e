/*
 * Builds a queue entry from a JSON object by copying only the listed keys into a string map, and
 * carries the state other code attaches to it: the matching Movie, a loaded thumbnail bitmap, a
 * thumbnail-order stamp and the row holder currently bound to it. getProperty reads only that map,
 * and the accessors store and return exactly what callers supply.
 */
package net.elrorix.android.model;

import android.graphics.Bitmap;

import com.elrorix.android.activity.common.NetflixQueueFragmentAdapter;

import java.util.HashMap;

import net.elrorix.android.FlixUtils;

import org.json.JSONObject;

/**
 * One queue entry: its properties ("id", "title", "box_art"), the matching Movie when known, and
 * the row showing it.
 */
public class NetflixQueueItem {
    /**
     * Only these keys are copied, so getProperty returns null for any other key even if the JSON
     * had it.
     */
    private static final String[] PROPERTY_KEYS = {
            "id", "title", "box_art"
    };

    public Movie mMovie;
    public Bitmap thumbnailBitmap;
    private final HashMap<String, String> mPropertyMap = new HashMap<>();
    private long mThumbOrderStamp;
    private NetflixQueueFragmentAdapter.NetflixViewItemHolder mViewHolder;

    public NetflixQueueItem(JSONObject item) {
        // A key absent from the JSON leaves no map entry, so getProperty returns null for it
        // rather than an empty string.
        for (String key : PROPERTY_KEYS) {
            if (item.has(key)) {
                mPropertyMap.put(key, FlixUtils.copyString(item.optString(key)));
            }
        }
    }

    public String getProperty(String key) {
        return mPropertyMap.get(key);
    }

    public long getThumbOrderStamp() {
        return mThumbOrderStamp;
    }

    public void setThumbOrderStamp(long stamp) {
        mThumbOrderStamp = stamp;
    }

    public NetflixQueueFragmentAdapter.NetflixViewItemHolder getViewHolder() {
        return mViewHolder;
    }

    public void setViewHolder(NetflixQueueFragmentAdapter.NetflixViewItemHolder viewHolder) {
        mViewHolder = viewHolder;
    }
}
