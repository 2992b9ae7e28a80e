/*
 * Tests the two ways the location onboarding screen can set a city, both against the local content
 * server. The first test runs the real CityActivity from the exact intent onboarding requested,
 * searches for "Harb" and clicks the single row. It then hands RESULT_OK back to onboarding, which
 * must start home and finish. The second test presses locate twice. Without location permission it
 * expects a toast and the picker. With permission and a simulated fix, a new instance must store
 * the nearest city and go home.
 */
package net.elrorix.android.app.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.app.home.activity.HomeActivity;
import net.elrorix.android.app.settings.activities.CityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class OnboardingLocationActivityTest {

    @Test
    public void picksACityByHandStoresItAndGoesHome() throws Exception {
        ContentApiServer.start();
        OnboardingLocationActivity onboarding = Robolectric.buildActivity(OnboardingLocationActivity.class).setup().get();
        onboarding.findViewById(R.id.chooseCityButton).performClick();
        // The request is taken with getNextStartedActivityForResult so that this same intent can
        // be passed to receiveResult further down, pairing the result with its request.
        Intent pick = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the intent onboarding sent, so any extras it carries reach
        // CityActivity as they would in the app.
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        RecyclerView list = city.findViewById(R.id.cityRecyclerView);
        EditText search = city.findViewById(R.id.citySearchText);
        // "Harb" matches exactly one server city; the wait requires the list to be visible with a
        // single row before that row is clicked.
        search.setText("Harb");
        assertTrue(Screens.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1, 5000));
        list.getChildAt(0).performClick();
        // CityActivity stores the pick itself, so preferences already hold the city before
        // onboarding receives the result.
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("Harbor City", UserPreferencesProvider.getInstance().getUserPreferencesDAO(city).getSelectedCity().getName());

        shadowOf(onboarding).receiveResult(pick, Activity.RESULT_OK, null);
        // Idling runs whatever the result handler posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void locatesTheNearestCityOrFallsBackToThePicker() throws Exception {
        ContentApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // no location permission: a message, then the city picker
        OnboardingLocationActivity onboarding = Robolectric.buildActivity(OnboardingLocationActivity.class).setup().get();
        onboarding.findViewById(R.id.locateMeButton).performClick();
        assertEquals(app.getString(R.string.msg_location_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(CityActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The grant is made on the application, and the fix is seeded only now, so only the
        // instance built afterwards can locate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(44.05);
        fix.setLongitude(-123.09);
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
        // A second instance is built so that the locate button runs again with the permission and
        // the fix in place.
        OnboardingLocationActivity located = Robolectric.buildActivity(OnboardingLocationActivity.class).setup().get();
        located.findViewById(R.id.locateMeButton).performClick();
        // Finishing is the sign that the lookup completed; the fix at 44.05, -123.09 must resolve
        // to "Maple Falls" on the server.
        assertTrue(Screens.await(located::isFinishing, 5000));
        assertEquals(HomeActivity.class.getName(), shadowOf(located).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Maple Falls", UserPreferencesProvider.getInstance().getUserPreferencesDAO(app).getSelectedCity().getName());
    }
}
