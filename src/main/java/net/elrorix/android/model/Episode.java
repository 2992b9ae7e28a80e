/*
 * Holds one TV episode read from JSON at construction; the fields are final and the getters only
 * return them.
 */
package net.elrorix.android.model;

import net.elrorix.android.FlixUtils;

import org.json.JSONObject;

/**
 * One episode of a TV season: "id", "episodeNumber", "title" and "synopsis".
 */
public class Episode {
    private final long mId;
    private final int mEpisodeNumber;
    private final String mTitle;
    private final String mSynopsis;

    public Episode(JSONObject json) {
        // Absent numeric keys read as 0 and absent text keys fall back to null rather than
        // throwing.
        mId = json.optLong("id");
        mEpisodeNumber = json.optInt("episodeNumber");
        mTitle = FlixUtils.copyString(json.optString("title", null));
        mSynopsis = FlixUtils.copyString(json.optString("synopsis", null));
    }

    public long getId() {
        return mId;
    }

    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSynopsis() {
        return mSynopsis;
    }
}
