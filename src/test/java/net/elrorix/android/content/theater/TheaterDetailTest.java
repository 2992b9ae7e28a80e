/*
 * Tests the theater detail screen, built with theaterId and theaterName extras, against the local
 * content server. The first tab lists movies with showtimes grouped by amenity. On the second tab,
 * a time starts the purchase activity with extras built from the movie, theater, date and time,
 * and that activity's web view loads a page the server serves as HTML. Call starts a dial intent,
 * Directions builds a navigation link from the theater's coordinates, and a title opens
 * MovieActivity.
 */
package net.elrorix.android.content.theater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.time.LocalDate;

import lat.fandango.framework.pay.FandangoPurchaseActivity;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheaterDetailTest {

    @Test
    public void theaterShowsItsDaysAndShowtimesByAmenityAndStartsPurchaseCallAndDirections() throws Exception {
        ContentApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TheaterDetailActivity.class)
                .putExtra("theaterId", "5501").putExtra("theaterName", "Riverside Twelve");
        TheaterDetailActivity theater = Robolectric.buildActivity(TheaterDetailActivity.class, intent).setup().get();
        Screens.waitForTexts(theater, "Riverside Twelve", "The Lantern Keepers", "Standard", "Reserved Seating", "Call");

        // Tab 1 is the following day, so the purchase extras below are expected to carry
        // tomorrow's date.
        theater.getTabLayout().getTabAt(1).select();
        Screens.waitForTexts(theater, "12:40 PM");
        Intent purchase = Screens.click(theater, "12:40 PM");
        // Tomorrow is taken from the current date, as the screen is expected to do, rather than
        // fixed in the test.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertEquals(FandangoPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The base URL is built from the API host system property with "/compra" appended.
        assertEquals("http://" + System.getProperty("elrorix.api.host") + "/compra", purchase.getStringExtra("param_base_url"));
        assertEquals("770001", purchase.getStringExtra("param_mid"));
        // The ticket id is "1-", then the date with its dashes removed, then the time 12:40 as
        // "1240".
        assertEquals("1-" + tomorrow.toString().replace("-", "") + "1240", purchase.getStringExtra("param_tid"));
        assertEquals("5501", purchase.getStringExtra("param_theater_id"));
        // The showtime is LocalDate's ISO form with "T12:40" appended.
        assertEquals(tomorrow + "T12:40", purchase.getStringExtra("param_showtime_date"));
        WebView page = Robolectric.buildActivity(FandangoPurchaseActivity.class, purchase).setup().get().findViewById(R.id.buyTickets_webview_content);
        // Screens.served is expected to report what the local server returned for the loaded URL,
        // which must be a text/html response.
        assertTrue(Screens.served(shadowOf(page).getLastLoadedUrl()).startsWith("text/html"));

        Intent call = Screens.click(theater, "Call");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:541-555-0142", call.getDataString());
        Intent directions = Screens.click(theater, "Directions");
        // The coordinates are written with six decimals, so 44.058 becomes 44.058000, and the link
        // asks for navigation to start.
        assertEquals("waze://?ll=44.058000,-123.091000&navigate=yes", directions.getDataString());

        Intent movie = Screens.click(theater, "The Lantern Keepers");
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
    }
}
