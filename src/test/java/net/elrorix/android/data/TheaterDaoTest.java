/*
 * Checks the two theater lookups around Maple Falls. findTheaterGroups fills lists the caller
 * supplies, either with favorites followed by nearby theaters sorted by distance or with groups
 * headed by a first letter. findTheatersByMovieLocation keeps only the theaters showing a given
 * movie on a given day and puts favorites first. Each test readies the screens, selects Maple
 * Falls and builds a location at the same coordinates.
 */
package net.elrorix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.elrorix.android.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.Screens;
import net.elrorix.android.model.Theater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TheaterDaoTest {

    /**
     * Collects theater names in list order, so assertions on the result also check ordering.
     */
    private static List<String> names(List<Theater> theaters) {
        List<String> out = new ArrayList<>();
        for (Theater t : theaters) out.add(t.getName());
        return out;
    }

    @Test
    public void theatersAreGroupedFavoritesThenNearbyByDistanceOrByFirstLetter() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Location mapleFalls = new Location("user");
        mapleFalls.setLatitude(44.052);
        mapleFalls.setLongitude(-123.086);
        HashMap<String, Boolean> favorites = new HashMap<>();
        // Marks theater id 5502 as a favorite; the assertions expect that theater to be Bijou on
        // Fifth.
        favorites.put("5502", true);
        List<String> groups = new ArrayList<>();
        List<List<Theater>> theaters = new ArrayList<>();

        // groups and theaters are filled in parallel, so theaters.get(i) holds the theaters listed
        // under groups.get(i). Passing false selects the favorites-then-nearby grouping.
        TheaterDao.findTheaterGroups(groups, theaters, favorites, false, mapleFalls, "97401", "T");
        assertEquals(Arrays.asList("Favorite Theaters", "Nearby Theaters"), groups);
        assertEquals(Arrays.asList("Bijou on Fifth"), names(theaters.get(0)));
        List<Theater> nearby = theaters.get(1);
        // Each nearby theater must be no farther than the next, so the miles never decrease along
        // the list.
        for (int i = 1; i < nearby.size(); i++) {
            assertTrue(names(nearby).toString(), nearby.get(i - 1).getMiles() <= nearby.get(i).getMiles());
        }

        // The same lists are passed again with true, which switches to letter groups. The first
        // group is headed B and holds Bijou on Fifth.
        TheaterDao.findTheaterGroups(groups, theaters, favorites, true, mapleFalls, "97401", "T");
        assertEquals(Arrays.asList("Bijou on Fifth"), names(theaters.get(0)));
        assertEquals("B", groups.get(0));
    }

    @Test
    public void theatersForAMovieKeepOnlyThoseShowingItThatDayFavoritesFirst() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Location mapleFalls = new Location("user");
        mapleFalls.setLatitude(44.052);
        mapleFalls.setLongitude(-123.086);
        // Both dates are cut to midnight so that only the day matters. The second one is three
        // days ahead, at 86,400,000 ms per day.
        Date today = DateTimeHelper.hoursToZero(new Date());
        Date inThreeDays = DateTimeHelper.hoursToZero(new Date(System.currentTimeMillis() + 3 * 86400000L));
        HashMap<String, Boolean> favorites = new HashMap<>();
        favorites.put("5502", true);

        // The Lantern Keepers plays at Riverside Twelve (nearer) and Bijou on Fifth (the favorite)
        List<Theater> found = TheaterDao.findTheatersByMovieLocation(mapleFalls, "97401", today, 770001, favorites, -1, "T");
        // The favorite comes first even though Riverside Twelve is nearer.
        assertEquals("Bijou on Fifth", found.get(0).getName());
        assertTrue(names(found).contains("Riverside Twelve"));
        // A limit of 1 cuts the result to one theater, while -1 returned both theaters above.
        assertEquals(1, TheaterDao.findTheatersByMovieLocation(mapleFalls, "97401", today, 770001, favorites, 1, "T").size());
        // Sundial Summer opens in two days
        assertEquals(0, TheaterDao.findTheatersByMovieLocation(mapleFalls, "97401", today, 770004, favorites, -1, "T").size());
        // Three days out the movie is showing, and Riverside Twelve is the first result.
        assertEquals("Riverside Twelve",
                TheaterDao.findTheatersByMovieLocation(mapleFalls, "97401", inThreeDays, 770004, favorites, -1, "T").get(0).getName());
    }
}
