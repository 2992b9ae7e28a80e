/*
 * Tests GPSTracker's two outputs under Robolectric's location shadow: the lastLocation it reads
 * when built, and the fixes it forwards to the listener given to its constructor. The same device
 * state is used twice, first without and then with the fine location permission, so the difference
 * shows what the permission gates.
 */
package lat.fandango.framework.app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    private static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void givesTheCachedFixAndForwardsNewOnesOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This network fix becomes the cached last known location before any tracker is built.
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 44.05, -123.09));
        List<Location> seen = new ArrayList<>();

        // without the location permission nothing is registered or read
        assertNull(new GPSTracker(app, seen::add).lastLocation);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSTracker tracker = new GPSTracker(app, seen::add);
        // With the permission granted, the tracker reads the cached network fix at 44.05 during
        // construction.
        assertEquals(44.05, tracker.lastLocation.getLatitude(), 1e-9);
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 47.6, -122.3));
        // Idling the main looper delivers the new fix. Exactly one call reaches seen, carrying
        // 47.6. The first tracker shares the same listener, so that single call also shows it
        // registered nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertEquals(47.6, seen.get(0).getLatitude(), 1e-9);
    }
}
