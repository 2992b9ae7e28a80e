package unnamed;

/** Keeps which of the other version's screens is in front, for the analytics reports. */
public class ScreenNavigator {

    private Screen screen;
    private boolean resumed;

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void pause() {
        resumed = false;
    }

    public void resume() {
        resumed = true;
    }
}
