package net.elrorix.android.model;

import net.elrorix.android.FlixUtils;

import org.json.JSONObject;

/**
 * A critic's review: critic name, publication (source), quote (comment), link and a score where
 * 60 or more counts as fresh and 0 as not available.
 */
public class CriticReview extends Review {

    /**
     * Reads "name", "source", "review", "url", "score" and "images"."thumbnail"; all optional.
     */
    public CriticReview(long movieId, JSONObject json) {
        super(movieId);
        type = 0;
        name = FlixUtils.copyString(json.optString("name", null));
        source = FlixUtils.copyString(json.optString("source", ""));
        comment = FlixUtils.copyString(json.optString("review", null));
        url = FlixUtils.copyString(json.optString("url", null));
        score = json.optInt("score");
        JSONObject images = json.optJSONObject("images");
        if (images != null) {
            mugUrl = FlixUtils.copyString(images.optString("thumbnail", null));
        }
    }
}
