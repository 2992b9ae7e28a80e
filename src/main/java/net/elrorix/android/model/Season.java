package net.elrorix.android.model;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.FlixUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TV season: a Movie plus its network and episodes ("network", "episodes" in the JSON).
 */
public class Season extends Movie {
    private String mNetwork;
    private List<Episode> mEpisodes;

    public Season(long id) {
        super(id);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws JSONException {
        super.parseFromJSON(json);
        if (json.has("network")) {
            mNetwork = FlixUtils.copyString(json.getString("network"));
        }
        JSONArray episodes = json.optJSONArray("episodes");
        if (episodes != null) {
            List<Episode> list = new ArrayList<>();
            for (int i = 0; i < episodes.length(); i++) {
                list.add(new Episode(episodes.getJSONObject(i)));
            }
            mEpisodes = list;
        }
    }

    public String getNetwork() {
        return mNetwork;
    }

    /**
     * Null until a JSON with "episodes" was parsed.
     */
    public List<Episode> getEpisodes() {
        return mEpisodes;
    }
}
