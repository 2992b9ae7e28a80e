/*
 * Tests the Maps v1 theater map pages and the location pages. standAt stores a location with a zip
 * and clears the location-service flag. theaterPins then waits for the map's two overlays and
 * counts the pins in the theater overlay. tapCentreAndGo taps the pin at the user's spot, confirms
 * the dialog and returns the theater id from the started page. The location tests type an entry,
 * press Go and check the stored location, zip, coordinates and flag.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elrorix.android.di.DiWrap;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import net.elrorix.android.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older Maps v1 map pages and the location pages. */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    @Test
    public void theaterMapPinsTheNearbyTheatersAndATappedPinOpensItsTheaterPage() throws Exception {
        Screens.ready();
        standAt(44.047, -123.072); // Bijou on Fifth
        Activity map = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TheaterMapPage.class));
        assertEquals(2, theaterPins(map)); // Bijou on Fifth and Riverside Twelve
        // The tap lands on the pin at the user's spot, so the returned id is the one for the
        // theater standing there.
        assertEquals(5502L, tapCentreAndGo(map));
    }

    @Test
    public void movieMapPinsOnlyTheTheatersShowingTheMovieAndAPinOpensThatTheatersShowtimes() throws Exception {
        Screens.ready();
        standAt(44.058, -123.091); // Riverside Twelve
        // The movie gets both an id and a title, and the title shows in the page heading checked
        // below.
        Movie movie = new Movie(770002);
        movie.setProperty("title", "Paper Comets");
        Activity map = Screens.start(Screens.launched(c -> Starter.launchTheatersMapForMovie(movie, c)));
        assertTrue(Screens.visibleTexts(map).contains("Theaters - Paper Comets"));
        assertEquals(1, theaterPins(map)); // not Bijou on Fifth, which doesn't show it
        // Only one theater shows the movie, so the pin under the tap is that theater's.
        assertEquals(5501L, tapCentreAndGo(map));
    }

    @Test
    public void movieMapWithNoKnownLocationOpensTheSettings() throws Exception {
        Screens.ready();
        // Coordinates 0,0 leave the page with no theaters, so it offers a Settings button, and
        // tapping it starts the settings page.
        standAt(0, 0);
        Activity map = Screens.start(Screens.launched(c -> Starter.launchTheatersMapForMovie(new Movie(770002), c)));
        Screens.waitForTexts(map, "No theaters found", "Settings");
        assertEquals(SettingsPage.class.getName(), Screens.click(map, "Settings").getComponent().getClassName());
    }

    @Test
    public void locationPageRefusesAnEmptyEntryAndSetsTheLocationFromATypedPostalCode() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Activity page = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LocationPage.class));
        // Go with an empty entry shows a toast, keeps the page open and leaves the stored zip at
        // 97401.
        Screens.click(page, "Go");
        assertTrue(Screens.await(() -> "Please type a more specific location and try again".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(page.isFinishing());
        assertEquals("97401", ElrorixApplication.getUserZip());

        ((EditText) page.findViewById(R.id.location_text)).setText("98101");
        // This time Go is pressed through its id instead of its text.
        page.findViewById(R.id.locationPageButtonGo).performClick();
        // The page finishes with RESULT_OK after storing the place found for the postal code, with
        // its location text, zip and latitude.
        assertTrue(Screens.await(page::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Harbor City, WA, 98101", ElrorixApplication.getUserLocation());
        assertEquals("98101", ElrorixApplication.getUserZip());
        // The latitude must match to within 1e-9.
        assertEquals(47.606, ElrorixApplication.getUserLatitude(), 1e-9);
    }

    @Test
    public void locationMapPageStoresThePlaceChosenAmongSeveralMatches() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Activity page = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LocationMapPage.class));
        MapView mapView = page.findViewById(R.id.mapView);
        assertEquals(1, mapView.getOverlays().size()); // the stored place
        ((EditText) page.findViewById(R.id.location_text)).setText("97");
        // "97" matches several places, so a list of choices opens instead of the page finishing.
        Screens.click(page, "Go");
        choices().cancel(); // Back: Maple Falls and Cedar Bend are not wanted
        ((EditText) page.findViewById(R.id.location_text)).setText("Har");
        // "Har" also matches several places, and the list that opens for it is used below.
        Screens.click(page, "Go");
        Dialog choices = choices();
        assertEquals("Harrow Vale, WA, 98052", shadowOf((AlertDialog) choices).getItems()[1].toString());
        // Clicking the second item stores Harrow Vale and closes the page.
        shadowOf((AlertDialog) choices).clickOnItem(1);

        assertTrue(page.isFinishing());
        assertEquals("Harrow Vale, WA, 98052", ElrorixApplication.getUserLocation());
        assertEquals(-122.121, ElrorixApplication.getUserLongitude(), 1e-9);
        // A place picked by hand leaves the location-service flag off.
        assertFalse(ElrorixApplication.getUseLocationServiceFlag());
    }

    /** Waits for the list of matches to show. */
    private static Dialog choices() throws InterruptedException {
        // A ProgressDialog is itself an AlertDialog, so it is excluded to skip the search spinner;
        // the match must also be showing, and the wait gives up after 10 seconds.
        return Screens.await(ShadowDialog::getLatestDialog, d -> d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing(), 10000);
    }

    private static void standAt(double latitude, double longitude) {
        // Stores the coordinates through the app's location control with zip 97401.
        ElrorixApplication.setUserLocation(DiWrap.elrorixComponent(RuntimeEnvironment.getApplication()).locationControl(),
                latitude, longitude, "97401");
        // Clearing the location-service flag is the same state the hand-picked location test
        // expects after a manual choice.
        ElrorixApplication.setUseLocationServiceFlag(false);
    }

    /** Waits for the map's user and theater overlays; the number of theater pins. */
    private static int theaterPins(Activity map) throws InterruptedException {
        MapView mapView = map.findViewById(R.id.mapView);
        // Waits until the map holds exactly two overlays, the user's spot and the theaters.
        assertTrue(Screens.await(() -> mapView.getOverlays().size() == 2, 20000));
        // The second overlay holds the theater pins, and its size is their count.
        return ((ItemizedOverlay<?>) mapView.getOverlays().get(1)).size();
    }

    /** Taps just above the map's centre, where the user's spot and the pin of the theater there stand. */
    private static long tapCentreAndGo(Activity map) {
        MapView mapView = map.findViewById(R.id.mapView);
        float x = mapView.getWidth() / 2f;
        // The tap point is 4 pixels above the centre; on a 400-pixel-tall map it would be y = 196.
        float y = mapView.getHeight() / 2f - 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap on the map.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A pin tap opens a dialog, and its positive button starts the theater page.
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(TheaterInfoPage.class.getName(), next.getComponent().getClassName());
        return next.getLongExtra("net.elrorix.android.EXTRA_THEATER_ID", 0);
    }
}
