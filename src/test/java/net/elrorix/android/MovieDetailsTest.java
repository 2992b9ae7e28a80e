/*
 * Tests the movie details screen. The moviePage helper starts it through the starter and waits for
 * a cast name to show. One test checks the details, cast and the screens that Want to see and Get
 * showtimes open. Another follows the critic review list to a full review in a web page. The last
 * checks that on a large landscape screen a tapped movie opens beside the box-office list.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elrorix.android.activity.WebViewNoNavPage;
import com.elrorix.android.activity.phone.ShowtimesFragmentActivity;
import com.elrorix.android.utils.DateTimeHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    private static Activity moviePage(long movieId, String shown) throws Exception {
        Activity movie = Screens.start(Screens.launched(c -> Starter.launchMovieDetail(movieId, c)));
        // The details load asynchronously, so the page is polled for up to 20 seconds until the
        // given text shows.
        Screens.waitForTexts(movie, t -> t.contains(shown), 20000);
        return movie;
    }

    @Test
    public void moviePageShowsDetailsAndCastAndOpensShowtimesOnTheFirstShowtimeDay() throws Exception {
        Activity movie = moviePage(770004L, "Pella Anwar");
        // Two days ahead, 2 × 86,400,000 ms = 48 hours, passed through hoursToZero; the same date
        // is expected in the showtimes line and in the showtimes intent.
        Date firstShowtimes = DateTimeHelper.hoursToZero(new Date(System.currentTimeMillis() + 2 * 86400000L));
        List<String> texts = Screens.visibleTexts(movie);
        // The showtimes line is built with the same short day formatter the page uses, so the
        // check follows the test's clock.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sundial Summer", "Want to see", "Rate",
                "A clockmaker and a gardener share a village square and one very loud sundial.",
                "Next showtimes: " + DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER.format(firstShowtimes),
                "Genre  Comedy, Romance", "Directed by  Ada Pellworth", "Lise Marchetti-Holm")));

        assertEquals(ConnectRatePage.class.getName(), Screens.click(movie, "Want to see").getComponent().getClassName());
        Intent showtimes = Screens.click(movie, "Get showtimes");
        assertEquals(ShowtimesFragmentActivity.class.getName(), showtimes.getComponent().getClassName());
        assertEquals(770004L, showtimes.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));
        // The date extra is a serialized Date compared with equals, so it must match down to the
        // millisecond.
        assertEquals(firstShowtimes, showtimes.getSerializableExtra("net.elrorix.android.EXTRA_SHOWTIME_DATE"));
    }

    @Test
    public void criticReviewListOpensAFullReviewInTheWebPage() throws Exception {
        Activity movie = moviePage(770001L, "Hal Desmet");
        // The button label comes from the same string resource formatted with 3, so it must match
        // the page's text exactly.
        Activity reviews = Screens.start(Screens.click(movie, movie.getString(R.string.load_more_reviews, 3)));
        List<String> texts = Screens.waitForTexts(reviews, t -> t.contains("A mystery that trusts its audience."), 20000);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(reviews.getString(R.string.critic_review), "A mystery that trusts its audience.")));

        Intent web = Screens.click(reviews, "A mystery that trusts its audience.");
        assertEquals(WebViewNoNavPage.class.getName(), web.getComponent().getClassName());
        // The web page gets the review's URL in its KEY_URL extra.
        assertEquals("http://critics.example/noor-vantongeren", web.getStringExtra("KEY_URL"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsTheTappedMovieBesideTheList() throws Exception {
        Activity boxOffice = Screens.start(Screens.launched(c -> Starter.launchBoxOffice(c, 0)));
        Screens.waitForTexts(boxOffice, t -> t.contains("Quarry Road"), 20000);
        Screens.click(boxOffice, "Quarry Road");
        List<String> texts = Screens.waitForTexts(boxOffice, t -> t.contains("Dov Karsten"), 20000);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The Lantern Keepers",
                "A night-shift driver carries a passenger who knows every turn before she does.")));
    }
}
