/*
 * Checks both location lookups. A partial postal code returns the matching cities with every field
 * filled in. A latitude and longitude return a list whose first entry is the expected city.
 */
package net.elrorix.android.data;

import static org.junit.Assert.assertEquals;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.model.Location;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location lookup against the content API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationDaoTest {

    @BeforeClass
    public static void startContentApi() throws Exception {
        // Started once for the class, before any lookup asks it for locations.
        ContentApiServer.start();
    }

    @Test
    public void findsCitiesByPostalCodeAndByPosition() throws Exception {
        // The prefix "97" matches two cities, and the first one is then checked field by field.
        List<Location> found = LocationDao.getLocations("97");
        assertEquals(2, found.size());
        Location first = found.get(0);
        // Joining the fields into one string checks city, state code, zip, country and weight in a
        // single assertion.
        assertEquals("Maple Falls OR 97401 United States 80", first.city + " " + first.stateCode + " " + first.zip + " " + first.country + " " + first.weight);
        // The coordinates are doubles, so they are compared within 1e-9.
        assertEquals(44.052, first.latitude, 1e-9);
        assertEquals(-123.086, first.longitude, 1e-9);

        assertEquals("Harrow Vale", LocationDao.getLocations(47.67, -122.12).get(0).city);
    }
}
