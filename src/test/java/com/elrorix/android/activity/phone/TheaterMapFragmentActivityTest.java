/*
 * Registers a maps package, opens a movie's showtimes and taps its map row. The map activity must
 * open titled for the movie, with its camera fitted around the theaters that play it.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;

import com.elrorix.android.activity.common.GoogleMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.time.Duration;

import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheaterMapFragmentActivityTest {

    @Test
    public void theMapRowOfTheShowtimesOpensAMapAroundTheTheatersPlayingTheMovie() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installs a package record under the maps app's name in the shadow package manager before
        // the showtimes page opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        Activity showtimes = Screens.open(Screens.launched(c -> Starter.launchMovieShowtimes(770001, c)));
        // The row label comes from a string resource looked up by its raw id, so the wait matches
        // whatever that resource holds.
        String mapRow = showtimes.getString(2131230799);
        Screens.waitForTexts(showtimes, "The Lantern Keepers", mapRow);

        Activity map = Screens.open(Screens.click(showtimes, mapRow));
        assertEquals(TheaterMapFragmentActivity.class, map.getClass());
        assertTrue(Screens.waitForTexts(map, "Theaters - The Lantern Keepers").contains("Theaters - The Lantern Keepers"));
        GoogleMapFragment fragment = null;
        // Keeps the last GoogleMapFragment found among the activity's fragments.
        for (Fragment f : ((FragmentActivity) map).getSupportFragmentManager().getFragments()) {
            if (f instanceof GoogleMapFragment) fragment = (GoogleMapFragment) f;
        }
        CameraPosition camera = fragment.getMap().getCameraPosition();
        // The camera moves over time: each round advances the looper clock 100 ms and sleeps
        // briefly, for at most 100 rounds (10 s of looper time), until zoom reaches 10.
        for (int i = 0; i < 100 && camera.zoom < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            camera = fragment.getMap().getCameraPosition();
        }
        // fitted to Riverside Twelve and Bijou on Fifth, east of the user's own spot
        assertTrue(camera.toString(), camera.zoom >= 10 && Math.abs(camera.target.longitude + 123.0815) < 0.001);
    }
}
