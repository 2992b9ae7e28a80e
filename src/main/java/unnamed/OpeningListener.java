package unnamed;

/** Opens the screen of this week's openings. */
public interface OpeningListener {

    void openOpeningScreen();
}
