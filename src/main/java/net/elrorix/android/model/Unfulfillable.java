package net.elrorix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchased title the app cannot play; "alternateUrl" names where it can be watched instead.
 */
public class Unfulfillable extends Movie {
    private String mAlternateUrl;

    public Unfulfillable(long id) {
        super(id);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws JSONException {
        super.parseFromJSON(json);
        if (json.has("alternateUrl")) {
            mAlternateUrl = json.getString("alternateUrl");
        }
    }

    public String getAlternateUrl() {
        return mAlternateUrl;
    }
}
