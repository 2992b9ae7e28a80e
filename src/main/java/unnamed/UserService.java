package unnamed;

import android.content.Context;

/** The user's side of the onboarding: the city saved for them. */
public class UserService {

    private final Context context;
    private final RequestConfig config;

    public UserService(Context context, RequestConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public CityLocation getSavedCity() {
        return UserPreferencesProvider.getInstance().getUserPreferencesDAO(context).getSelectedCity();
    }
}
