package unnamed;

import android.content.Context;

/** Hands out the user's preferences (one store for the whole app). */
public final class UserPreferencesProvider {

    private static final UserPreferencesProvider INSTANCE = new UserPreferencesProvider();

    private UserPreferencesProvider() {
    }

    public static UserPreferencesProvider getInstance() {
        return INSTANCE;
    }

    public UserPreferencesDAO getUserPreferencesDAO(Context context) {
        return new UserPreferencesDAO(context);
    }
}
