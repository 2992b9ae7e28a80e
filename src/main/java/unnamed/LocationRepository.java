package unnamed;

/** The user's location as the other version keeps it; the home presenter is handed it and asks nothing of it. */
public class LocationRepository {
}
