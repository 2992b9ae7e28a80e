/*
 * Checks how a discovery filter turns its settings into the parameter map that getApiParams
 * returns. Bounds are clamped, dates are written as yyyyMMdd, sort choices become API sort names,
 * and lists are joined with semicolons. Services and genres are left out when they would not
 * narrow the results. The last test sends a filter through a Parcel and expects the same
 * parameters, except that the offset is back at zero.
 */
package net.elrorix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFilterTest {

    @Test
    public void apiParamsClampTheirBoundsAndFormatTheDates() {
        // A limit of 0 and a tomatometer range of -5 to 120 are deliberately out of range, and
        // incrementOffset is applied before the map is read.
        Map<String, Object> p = new DiscoveryFilter(null).setLimit(0).setTomatometer(-5, 120)
                .setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Disc)
                .setDvdReleaseDate(new GregorianCalendar(2026, 0, 5), new GregorianCalendar(2026, 11, 31))
                .setSortOrder(DiscoveryFilter.SortOrder.Ascending).setGenre("drama").setPopularOnly(true)
                .incrementOffset().getApiParams();

        assertEquals(1, p.get("offset"));
        // The limit of 0 is raised to 1.
        assertEquals(1, p.get("limit"));
        assertEquals("asc", p.get("order"));
        assertEquals("dvdReleaseDate", p.get("sort"));
        // The range -5 to 120 is clamped to 0 to 100.
        assertEquals(0, p.get("tomatoMeterMin"));
        assertEquals(100, p.get("tomatoMeterMax"));
        // GregorianCalendar months count from zero, so month 0 becomes 01 and month 11 becomes 12
        // in the yyyyMMdd string.
        assertEquals("20260105", p.get("dvdReleaseDateMin"));
        assertEquals("20261231", p.get("dvdReleaseDateMax"));
        assertEquals("drama", p.get("genres"));
        assertEquals(1, p.get("onlyPopular"));
        // The Disc group sends no services key.
        assertFalse(p.containsKey("services"));
    }

    @Test
    public void servicesAndGenresAreSentOnlyWhenTheyNarrowTheResults() {
        DiscoveryFilter f = new DiscoveryFilter(null).setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Streaming)
                .setSortBy(DiscoveryFilter.SortBy.Tomatometer);
        // Streaming with no explicit availability sends the group's own default service key.
        assertEquals("netflix_iw", f.getApiParams().get("services"));
        assertEquals("tomatometer", f.getApiParams().get("sort"));

        f.setAvailability(new String[] {"amazon", "vudu"}).setSortBy(DiscoveryFilter.SortBy.Alphabetical)
                .setGenres(new String[] {"comedy", "horror"});
        // Services and genres are each joined with semicolons.
        assertEquals("amazon;vudu", f.getApiParams().get("services"));
        assertEquals("title", f.getApiParams().get("sort"));
        assertEquals("comedy;horror", f.getApiParams().get("genres"));

        // A genre list longer than GENRE_API narrows nothing, so the genres key is dropped. An
        // availability list that includes the **dvd** entry drops services in the same way.
        String[] tooMany = Arrays.copyOf(DiscoveryFilter.GENRE_API, DiscoveryFilter.GENRE_API.length + 1);
        f.setAvailability(new String[] {"**dvd**", "amazon"}).setGenres(tooMany);
        assertFalse(f.getApiParams().containsKey("services"));
        assertFalse(f.getApiParams().containsKey("genres"));
    }

    @Test
    public void parcelledFilterKeepsItsChoicesButStartsAgainFromTheFirstResult() {
        DiscoveryFilter f = new DiscoveryFilter(new String[] {"Drama"}).setLimit(50).setOffset(100).setTomatometer(60, 90)
                .setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Streaming).setGenre("drama")
                .setDvdReleaseDate(new GregorianCalendar(2026, 0, 5), new GregorianCalendar(2026, 11, 31));
        Parcel parcel = Parcel.obtain();
        f.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);

        Map<String, Object> restored = DiscoveryFilter.CREATOR.createFromParcel(parcel).getApiParams();
        // The original is reset to offset 0 only after parcelling. Equal maps therefore show that
        // the restored copy dropped the offset of 100 while keeping the limit, score range, group,
        // genre and dates.
        Map<String, Object> expected = f.setOffset(0).getApiParams();
        assertEquals(expected, restored);
    }
}
