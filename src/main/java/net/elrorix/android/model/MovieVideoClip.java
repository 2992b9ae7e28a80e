package net.elrorix.android.model;

import net.elrorix.android.FlixUtils;

import org.json.JSONObject;

/**
 * A video clip of a movie. Read from a clip object: "title", "thumbnail" (image), "url" (video)
 * and "duration" in seconds.
 */
public class MovieVideoClip {
    public final Movie movie;
    public final String title;
    public final String imageUrl;
    public final String videoUrl;
    private final int mDurationSeconds;

    public MovieVideoClip(Movie movie, JSONObject clip) {
        this.movie = movie;
        title = FlixUtils.copyString(clip.optString("title", null));
        imageUrl = FlixUtils.copyString(clip.optString("thumbnail", null));
        videoUrl = FlixUtils.copyString(clip.optString("url", null));
        mDurationSeconds = clip.optInt("duration");
    }

    /**
     * The length as "m:ss", e.g. "2:05"; null when unknown.
     */
    public String getDuration() {
        if (mDurationSeconds <= 0) {
            return null;
        }
        return (mDurationSeconds / 60) + ":" + String.format("%02d", mDurationSeconds % 60);
    }
}
