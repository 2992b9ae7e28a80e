package unnamed;

import android.app.Activity;

/**
 * An entry of the account menu: its id (the number the account screen routes on), its title, the web address of a
 * help or feedback entry, and the screen that the menu opens itself (null for the routed entries).
 */
public class ProfileMenuItem {

    private final int id;
    private final String title;
    private final String url;
    private final Class<? extends Activity> screen;

    public ProfileMenuItem(int id, String title, String url, Class<? extends Activity> screen) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.screen = screen;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Class<? extends Activity> getScreen() {
        return screen;
    }

    @Override
    public String toString() {
        return title;
    }
}
