package unnamed;

/** Where the user is, as the preferences keep it. */
public class UserLocation {

    private final CityLocation city;

    public UserLocation(CityLocation city) {
        this.city = city;
    }

    public CityLocation getCity() {
        return city;
    }
}
