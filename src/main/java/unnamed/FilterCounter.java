package unnamed;

/** How many filters the user has set on the billboard; the home screen shows the number. */
public final class FilterCounter {

    public static int count;

    private FilterCounter() {
    }
}
