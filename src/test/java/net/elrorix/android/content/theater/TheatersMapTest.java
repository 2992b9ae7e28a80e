/*
 * Checks the theaters map screen from start to finish. With Maple Falls stored as the selected
 * city, the map's markers must be that city's two theaters in a fixed order. Tapping a marker
 * opens only that marker's info window. Dragging the map and then pressing Search this area
 * replaces the markers with the theaters around the new center. Markers load asynchronously, so
 * each marker check polls through Screens.await for up to 20 seconds.
 */
package net.elrorix.android.content.theater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapViews;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.content.theater.activity.TheatersMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CityLocation;
import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class TheatersMapTest {

    @Test
    public void theCitysTheatersAreMarkersATapShowsOneAndSearchThisAreaSearchesWhereTheMapWasMoved() throws Exception {
        ContentApiServer.start();
        // The city is stored before the activity is built, so the screen opens on Maple Falls at
        // these coordinates.
        UserPreferencesProvider.getInstance().getUserPreferencesDAO(RuntimeEnvironment.getApplication())
                .setSelectedCity(new CityLocation("97401", "Maple Falls", "Oregon", 44.052, -123.086));
        TheatersMapActivity activity = Robolectric.buildActivity(TheatersMapActivity.class).setup().get();
        MapView map = activity.findViewById(R.id.theatersMapView);
        // Polls until the map reports at least one marker and takes that list as the loaded
        // result.
        List<Marker> markers = Screens.await(() -> MapViews.markers(map), m -> !m.isEmpty(), 20000);
        assertEquals(Arrays.asList("Riverside Twelve", "Bijou on Fifth"), titles(markers));
        assertTrue(Screens.visibleTexts(activity).contains("Sells tickets"));

        // Index 1 is Bijou on Fifth, following the order asserted above, and its snippet carries
        // the street address.
        MapViews.tap(map, markers.get(1));
        assertTrue(markers.get(1).isInfoWindowShown());
        assertEquals("5 Fifth Ave", markers.get(1).getSnippet());
        // Only the tapped marker's info window may be open.
        assertFalse(markers.get(0).isInfoWindowShown());

        MapViews.dragTo(map, new LatLng(47.64, -122.2)); // between Harbor City and Harrow Vale
        // Waits for the button, which appears once the map has been moved.
        Screens.waitForTexts(activity, "Search this area");
        Screens.click(activity, "Search this area");
        // The title check rejects the old Maple Falls markers, because the size alone is already 2
        // before the new search answers.
        markers = Screens.await(() -> MapViews.markers(map), m -> m.size() == 2 && !m.get(0).getTitle().equals("Riverside Twelve"), 20000);
        // The titles are sorted because the new search's marker order is not asserted.
        assertEquals(Arrays.asList("Alder Street Cinema", "Harbor City Grand"), titles(markers).stream().sorted().collect(Collectors.toList()));
    }

    private static List<String> titles(List<Marker> markers) {
        return markers.stream().map(Marker::getTitle).collect(Collectors.toList());
    }
}
