/*
 * Tests the splash activity's routing. After a delay it finishes and starts location onboarding
 * when no city is stored, or the home screen when one is. With a location fix it asks the user to
 * confirm the nearest city, it hands a deep link on as a VIEW intent, and it lets the clock sync
 * fail without initializing TrueTime. next moves the main looper's clock forward and returns the
 * activity it started.
 */
package net.elrorix.android.app.init.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.instacart.library.truetime.TrueTime;

import java.time.Duration;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.app.home.activity.HomeActivity;
import net.elrorix.android.app.onboarding.activities.OnboardingLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import unnamed.CityLocation;
import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    /** The screen InitActivity hands on to after its delay. */
    private static Intent next(InitActivity init) {
        // The hand-off is delayed, so the paused main looper's clock is advanced by 2000 ms before
        // checking that the activity finished and started another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(init.isFinishing());
        return shadowOf(init).getNextStartedActivity();
    }

    @Test
    public void goesToTheLocationOnboardingWithoutACityAndHomeWithOne() throws Exception {
        ContentApiServer.start();
        // No city is stored yet, so the activity goes to location onboarding.
        Intent next = next(Robolectric.buildActivity(InitActivity.class).setup().get());
        assertEquals(OnboardingLocationActivity.class.getName(), next.getComponent().getClassName());

        // The same test then stores a city, and a fresh activity goes to the home screen instead.
        UserPreferencesProvider.getInstance().getUserPreferencesDAO(RuntimeEnvironment.getApplication())
                .setSelectedCity(new CityLocation("97401", "Maple Falls", "Oregon", 44.052, -123.086));
        next = next(Robolectric.buildActivity(InitActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void asksToConfirmTheNearestCityWhenNoneIsStored() throws Exception {
        ContentApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled network provider and a fix with the current time are all in place
        // before the activity starts, so it can use the fix during startup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.6);
        fix.setLongitude(-122.3);
        fix.setTime(System.currentTimeMillis());
        // These coordinates lie near the Harbor City stored elsewhere at 47.606, -122.332, which
        // the dialog below names.
        lm.simulateLocation(fix);
        Robolectric.buildActivity(InitActivity.class).setup();
        // The dialog appears only after the nearest-city lookup, so Screens.await polls for it
        // with a limit of 5000.
        assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("Are you in Harbor City?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void opensTheDeepLink() throws Exception {
        ContentApiServer.start();
        Uri link = Uri.parse(InitActivity.URL_SCHEME + "://movie/770001");
        // The link is passed in the deep_link extra, not as the intent's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitActivity.class).putExtra("deep_link", link.toString());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        // With a deep link, the activity has finished and started the VIEW intent right after
        // setup, without idling the looper.
        assertTrue(init.isFinishing());
        Intent opened = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
        // the app's own link scheme: the home screen takes it
        assertEquals(HomeActivity.class.getName(),
                opened.resolveActivity(init.getPackageManager()).getClassName());
    }

    @Test
    public void timeSyncFailsQuietlyWithoutAnAnswer() throws Exception {
        // the setting points the sync at the content API stand-in's host, which answers no NTP
        ContentApiServer.start();
        // doInBackground is called directly, so the sync attempt has ended by the time the next
        // line runs.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.new TimeSyncTask().doInBackground();
        // The call must return without throwing, and TrueTime must then report that it was never
        // initialized.
        assertFalse(TrueTime.isInitialized());
    }
}
