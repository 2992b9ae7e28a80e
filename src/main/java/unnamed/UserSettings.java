package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's display settings of the other version. */
public class UserSettings {

    static final String FILE = "fandango_user_settings";
    static final String THEME_MODE = "theme_mode";

    private final SharedPreferences prefs;

    public UserSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** 0 light (the default), 1 dark. */
    public int getThemeMode() {
        return prefs.getInt(THEME_MODE, 0);
    }
}
