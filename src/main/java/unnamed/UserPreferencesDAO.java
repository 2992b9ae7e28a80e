package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** The user's preferences of the other version, kept in their own shared preferences file. */
public class UserPreferencesDAO {

    static final String FILE = "fandango_user_preferences";
    private static final String REFERRER_PROCESSED = "referrer_processed";
    private static final String SELECTED_CITY = "selected_city";
    private static final String INITIALIZATION_ENABLED = "initialization_enabled";
    private static final String CAPTIONS_ENABLED = "captions_enabled";
    private static final String STREAMING_ONBOARDING_SHOWN = "streaming_onboarding_shown";
    private static final String STARTS = "starts";
    private static final String APP_RATING_ASKED = "app_rating_asked";

    private final SharedPreferences prefs;

    public UserPreferencesDAO(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean isReferrerProcessed() {
        return prefs.getBoolean(REFERRER_PROCESSED, false);
    }

    public void markReferrerProcessed() {
        prefs.edit().putBoolean(REFERRER_PROCESSED, true).apply();
    }

    /** Whether the start runs the app-wide initializer (yes unless the preference says otherwise). */
    public boolean isInitializationEnabled() {
        return prefs.getBoolean(INITIALIZATION_ENABLED, true);
    }

    public boolean isStreamingOnBoardingShown() {
        return prefs.getBoolean(STREAMING_ONBOARDING_SHOWN, false);
    }

    public void markStreamingOnBoardingShown() {
        prefs.edit().putBoolean(STREAMING_ONBOARDING_SHOWN, true).apply();
    }

    /** Counts one more start of the home screen and gives the count. */
    public int countStart() {
        int starts = prefs.getInt(STARTS, 0) + 1;
        prefs.edit().putInt(STARTS, starts).apply();
        return starts;
    }

    public boolean isAppRatingAsked() {
        return prefs.getBoolean(APP_RATING_ASKED, false);
    }

    public void markAppRatingAsked() {
        prefs.edit().putBoolean(APP_RATING_ASKED, true).apply();
    }

    /** The city the user picked last, or null before the first pick. */
    public CityLocation getSelectedCity() {
        String json = prefs.getString(SELECTED_CITY, null);
        return json == null ? null : new Gson().fromJson(json, CityLocation.class);
    }

    /** The user's location: the city picked last (none before the first pick). */
    public UserLocation getLocation() {
        return new UserLocation(getSelectedCity());
    }

    public void setSelectedCity(CityLocation city) {
        prefs.edit().putString(SELECTED_CITY, new Gson().toJson(city)).apply();
    }

    public boolean isCaptionsEnabled() {
        return prefs.getBoolean(CAPTIONS_ENABLED, false);
    }

    public void setCaptionsEnabled(boolean enabled) {
        prefs.edit().putBoolean(CAPTIONS_ENABLED, enabled).apply();
    }
}
