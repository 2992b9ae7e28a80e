/*
 * Robolectric tests that drive the onboarding activity through its buttons and check which screens
 * it starts and which city ends up in user preferences. The first test plays both child screens by
 * hand. It pops each intent started for a result, writes the picked city into preferences itself,
 * and feeds RESULT_OK back through the shadow, so the order of clicks and results has to match the
 * order the activity starts them. The second test starts the local content server and a simulated
 * network fix. It then destroys the activity before the city lookup finishes and waits for the
 * city to reach preferences anyway.
 */
package net.elrorix.android.app.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.app.home.activity.HomeActivity;
import net.elrorix.android.app.settings.activities.CityActivity;
import net.elrorix.android.user.login.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.CityLocation;
import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @Test
    public void withoutASavedCityThePickerComesFirstThenTheLoginAndTheOnboardingEndsAtHome() throws Exception {
        // Both tests start the activity with the extra "onboarding_type" set to 0, so they cover
        // the same variant.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class).putExtra("onboarding_type", 0);
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(onboarding);

        // The saved-location button must start the picker for a result, not as a plain activity;
        // getNextStartedActivityForResult removes that request, so the later call returns the
        // login request.
        onboarding.findViewById(R.id.useSavedLocationButton).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker never runs here, so the test stores the city the picker would have saved
        // before delivering its result; the onboarding screen is expected to read it back and show
        // name and state joined by a comma.
        UserPreferencesProvider.getInstance().getUserPreferencesDAO(onboarding)
                .setSelectedCity(new CityLocation("1", "Maple Falls", "OR", 44.05, -123.09));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, null);
        // Idling the main looper runs any work the result handler posted, before the label is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitForTexts(onboarding, "Maple Falls, OR");

        onboarding.findViewById(R.id.continueWithLoginButton).performClick();
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A RESULT_OK from login ends onboarding: the next plain started activity must be home,
        // and the onboarding activity must be finishing.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void aCityLocatedAfterTheUserLeftIsStoredWithoutACrash() throws Exception {
        // The locate button resolves coordinates through the content server, so the server must be
        // up before the click.
        ContentApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(44.05);
        fix.setLongitude(-123.09);
        fix.setTime(System.currentTimeMillis());
        // The network provider is enabled and given a fix at 44.05, -123.09 before the activity is
        // built, so the lookup started by the locate button has a location to work from.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Intent start = new Intent(app, OnBoardingActivity.class).putExtra("onboarding_type", 0);
        ActivityController<OnBoardingActivity> onboarding = Robolectric.buildActivity(OnBoardingActivity.class, start).setup();

        onboarding.get().findViewById(R.id.locateMeButton).performClick();
        // Pausing, stopping and destroying straight after the click makes the lookup complete
        // after the activity is gone; the test passes only if that late result is still written to
        // preferences without throwing.
        onboarding.pause().stop().destroy();
        // The preferences are read through the application context, because the destroyed activity
        // is no longer usable as one.
        assertTrue(Screens.await(() -> UserPreferencesProvider.getInstance().getUserPreferencesDAO(app).getSelectedCity() != null, 10000));
        assertEquals("Maple Falls", UserPreferencesProvider.getInstance().getUserPreferencesDAO(app).getSelectedCity().getName());
    }
}
