package unnamed;

/**
 * The theaters of the other version's API, as the screens are handed them. The purchase screen
 * hands it to its presenter, which asks it nothing.
 */
public class TheaterRepository {
}
