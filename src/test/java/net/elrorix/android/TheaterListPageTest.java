/*
 * Exercises the theater list page's near-me view. With Maple Falls set as the location and theater
 * 5502 made a favorite, the favorites heading and its theater come before the nearby heading and
 * its theaters, and a tap opens the theater page with its id. With no stored location, the page
 * requests fine location permission and lists nearby theaters once the device reports a fix.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.elrorix.android.activity.phone.TheaterFragmentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheaterListPageTest {

    @Test
    public void nearMeListsFavoriteTheatersFirstThenNearbyOnesAndOpensATheater() throws Exception {
        Screens.ready();
        // Sets the location the nearby list is built from before the page starts.
        Screens.atMapleFalls();
        // Theater 5502 is Bijou on Fifth, which the order checks below expect ahead of the nearby
        // heading.
        ElrorixApplication.addFavoriteTheater("5502");
        Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TheaterListPage.class));

        List<String> texts = Screens.waitForTexts(page, "Favorite Theaters", "Nearby Theaters", "Riverside Twelve");
        // Order checks: the favorite comes before the nearby heading, and the heading before the
        // nearby theater Riverside Twelve.
        assertTrue(texts.toString(), texts.indexOf("Bijou on Fifth") < texts.indexOf("Nearby Theaters"));
        assertTrue(texts.toString(), texts.indexOf("Nearby Theaters") < texts.indexOf("Riverside Twelve"));

        Intent next = Screens.click(page, "Riverside Twelve");
        assertEquals(TheaterFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row carries theater id 5501 as a long extra; 0 is only the default read when
        // the extra is absent.
        assertEquals(5501L, next.getLongExtra("net.elrorix.android.EXTRA_THEATER_ID", 0));
        ElrorixApplication.removeFavoriteTheater("5502");
    }

    @Test
    public void withNoStoredLocationItAsksForTheLocationAndOnceAllowedListsTheTheatersNearTheDevice() throws Exception {
        Screens.ready();
        Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TheaterListPage.class));
        // Without a stored location, fine location is the first permission in the page's latest
        // request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.052);
        fix.setLongitude(-123.086);
        // The shadow location manager delivers this fix to the page, with the same coordinates
        // used for Maple Falls elsewhere, so the Maple Falls theaters appear.
        shadowOf(page.getSystemService(LocationManager.class)).simulateLocation(fix);
        List<String> texts = Screens.waitForTexts(page, "Nearby Theaters", "Riverside Twelve", "Bijou on Fifth");
        assertTrue(texts.toString(), texts.contains("Riverside Twelve"));
    }
}
