/*
 * Tests the showtimes widget provider under Robolectric in two ways: by placing a widget with a
 * simulated GPS fix and waiting for the shared DataHolder lists to fill, and by sending touch
 * intents straight to onReceive and reading which activity each one starts. Both tests begin from
 * Screens.ready and Screens.atMapleFalls. The first test's assertions depend on the box office the
 * provider loads from that state.
 */
package com.elrorix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.elrorix.android.activity.phone.ShowtimesFragmentActivity;
import com.elrorix.android.activity.phone.TheaterFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowtimesWidgetProviderTest {

    @Test
    public void aNewWidgetLocatesTheDeviceAndLoadsTheBoxOfficeButNoTheatersForFewerThanTenMovies() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Application app = RuntimeEnvironment.getApplication();
        // The location flag and both location permissions are set before the widget exists,
        // because the widget's first update runs inside createWidget.
        ElrorixApplication.setUseLocationServiceFlag(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.052);
        fix.setLongitude(-123.086);
        // The GPS provider is enabled first, and the fix is sent only after createWidget. A
        // location listener set up during the widget's first update is therefore already in place
        // when the fix arrives.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ShowtimesWidgetProvider.class, R.layout.widget_showtimes_layout);
        shadowOf(locationManager).simulateLocation(fix);
        // Polls at most 200 rounds and stops as soon as DataHolder.mMovieList holds any movie.
        // Each round advances the main looper's clock by 100 ms and sleeps 50 ms of real time for
        // background work, so the wait is at most about 20 s of looper time and 10 s of sleep.
        for (int i = 0; i < 200 && (DataHolder.mMovieList == null || DataHolder.mMovieList.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // Titles are collected in list order, so the assertion checks the ranking as well as the
        // content.
        List<String> titles = new ArrayList<>();
        for (Movie movie : DataHolder.mMovieList) titles.add(movie.getTitle());
        assertEquals(Arrays.asList("The Lantern Keepers", "Paper Comets", "Quarry Road"), titles);
        // theaters are looked up only for a full list of ten movies
        assertTrue(DataHolder.mTheatersByMovieHash.isEmpty());
    }

    @Test
    public void tappingAMovieOrTheaterRowOpensItsShowtimes() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Application app = RuntimeEnvironment.getApplication();
        // An EXTRA_ITEM of -1 marks a theater row: the provider starts TheaterFragmentActivity and
        // passes EXTRA_ID on as the theater id.
        new ShowtimesWidgetProvider().onReceive(app, new Intent("TOUCH_ACTION")
                .putExtra("EXTRA_ITEM", -1).putExtra("EXTRA_ID", 5501L));
        // getNextStartedActivity removes the intent it returns, so the later check reads only the
        // movie tap's start.
        Intent theater = shadowOf(app).getNextStartedActivity();
        assertEquals(TheaterFragmentActivity.class.getName(), theater.getComponent().getClassName());
        assertEquals(5501L, theater.getLongExtra("net.elrorix.android.EXTRA_THEATER_ID", 0));

        // An EXTRA_ITEM of 1 is taken as a movie row, which opens ShowtimesFragmentActivity with
        // the id as the movie id.
        new ShowtimesWidgetProvider().onReceive(app, new Intent("TOUCH_ACTION")
                .putExtra("EXTRA_ITEM", 1).putExtra("EXTRA_ID", 770001L));
        Intent movie = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowtimesFragmentActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(770001L, movie.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));
    }
}
