/*
 * Tests GoogleApiGeocoder against the ContentApiServer started before each test. It covers a
 * forward lookup by partial city name, a reverse lookup by coordinates, a name with no match, and
 * the distance between the two points found. The geocoder answers through callbacks, so each
 * result is caught in an AtomicReference and polled while the main looper runs.
 */
package lat.fandango.framework.app.settings.location.data.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.elrorix.android.ContentApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;
import unnamed.ConnectionTypeRequest;
import unnamed.DistanceUnit;
import unnamed.GeocodeResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiGeocoderTest {

    private GoogleApiGeocoder geocoder;

    @Before
    public void setUp() throws Exception {
        ContentApiServer.start();
        geocoder = new GoogleApiGeocoder(new ConnectionTypeRequest(), RuntimeEnvironment.getApplication());
    }

    /**
     * Polls at most 500 rounds, idling the main looper and sleeping 10 ms each round, about 5 s in
     * all. It returns null if no callback came.
     */
    private static List<GeocodeResult> await(AtomicReference<List<GeocodeResult>> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void findsCitiesByNameAndByCoordinates() throws Exception {
        AtomicReference<List<GeocodeResult>> byName = new AtomicReference<>();
        // The partial name Maple F is enough to match the city Maple Falls.
        geocoder.geocode("Maple F", r -> { byName.set(r); return Unit.INSTANCE; });
        assertEquals("Maple Falls", await(byName).get(0).getCity());
        assertEquals(44.052, byName.get().get(0).getPoint().getLatitude(), 1e-9);

        AtomicReference<List<GeocodeResult>> byPoint = new AtomicReference<>();
        geocoder.geocode(47.6, -122.3, r -> { byPoint.set(r); return Unit.INSTANCE; });
        assertEquals("Harbor City, WA 98101, United States", await(byPoint).get(0).getAddress());

        AtomicReference<List<GeocodeResult>> none = new AtomicReference<>();
        // A name with no match calls back with an empty list rather than null.
        geocoder.geocode("Atlantis", r -> { none.set(r); return Unit.INSTANCE; });
        assertTrue(await(none).isEmpty());

        // Maple Falls to Harbor City: 3.55 degrees north (395 km) and 0.75 east (58 km at 46 degrees)
        assertEquals(400, geocoder.distance(byName.get().get(0).getPoint(), byPoint.get().get(0).getPoint(), DistanceUnit.KILOMETERS), 2);
    }
}
