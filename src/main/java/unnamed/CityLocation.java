package unnamed;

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
