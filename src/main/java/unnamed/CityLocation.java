package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A city the user picks; the other version's content is shown for it. */
public class CityLocation {

    private final String id;
    private final String name;
    private final String state;
    private final double latitude;
    private final double longitude;

    public CityLocation(String id, String name, String state, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** A city of the API's cities.json (its postal code is its id). */
    public static CityLocation fromJson(JSONObject json) throws JSONException {
        JSONObject center = json.getJSONObject("center");
        return new CityLocation(json.getString("zipcode"), json.getString("city"), json.getString("state"),
                center.getDouble("latitude"), center.getDouble("longitude"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
