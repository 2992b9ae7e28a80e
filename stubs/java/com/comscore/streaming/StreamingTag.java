// Stand-in for comScore's 5.x streaming tag (absent from the served 6.x SDK). It keeps the part
// being played (content or advertisement) and its metadata, and sends nothing.
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StreamingTag {

    private String mPartType;
    private Map<String, Object> mMetadata;
    private int mPartsPlayed;

    public void playVideoContentPart(Map metadata) {
        play("content", metadata);
    }

    public void playVideoAdvertisement(Map metadata) {
        play("advertisement", metadata);
    }

    /** Ends the current part; stopping with nothing playing changes nothing. */
    public synchronized void stop() {
        if (mPartType != null) {
            Log.d("StreamingTag", "stopped " + mPartType + " part " + mPartsPlayed);
        }
        mPartType = null;
        mMetadata = null;
    }

    @SuppressWarnings("unchecked")
    private synchronized void play(String partType, Map metadata) {
        // A new part ends the one playing, as the callers expect one part at a time.
        stop();
        mPartType = partType;
        mMetadata = metadata == null ? new HashMap<String, Object>() : new HashMap<String, Object>(metadata);
        mPartsPlayed++;
        Log.d("StreamingTag", "playing " + partType + " part " + mPartsPlayed + " " + mMetadata);
    }
}
