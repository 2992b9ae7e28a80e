/*
 * Starts the older phone pages directly with explicit intents, mostly after signIn, and checks
 * them against the data served by the content server that Screens.ready starts. A typical test
 * starts a page, waits through shows until given texts appear, then clicks a text with
 * Screens.click and checks the class and extras of the intent the page started, sometimes starting
 * that intent in turn. The very tall screen qualifier gives lists room to lay out many rows at
 * once, since only laid-out, visible text views are found. The last test changes static ad state
 * and restores it in a finally block.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.di.DiWrap;

import java.util.Arrays;
import java.util.List;

import net.elrorix.android.model.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older phone pages of the main version, each started the way its own code starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class OlderPagesTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    /** Waits until the screen shows all the texts, and fails if it doesn't; returns the visible texts. */
    private static List<String> shows(Activity screen, String... expected) throws InterruptedException {
        // Polls the screen for up to 20 s; a missing text does not throw here but ends the wait.
        List<String> texts = Screens.waitForTexts(screen, expected);
        // The failure message is the list of texts actually found, so a failing run shows what the
        // screen held.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
        return texts;
    }

    private static Intent intent(Class<? extends Activity> page) {
        // A bare component intent; each test adds the extras that page needs.
        return new Intent(RuntimeEnvironment.getApplication(), page);
    }

    @Test
    public void myProfileShowsTheUserAndOpensTheirWantToSee() throws Exception {
        Screens.signIn();
        Activity profile = Screens.start(intent(MyProfilePage.class));
        List<String> texts = shows(profile, "Juno Wren");
        // The count in front of the want-to-see label matches the two titles the list shows at the
        // end of this test.
        assertTrue(texts.toString(), texts.contains("2 " + profile.getString(R.string.profile_wts)));

        // click only records the intent the profile started, so its target and extras can be
        // checked before anything is started.
        Intent rated = Screens.click(profile, profile.getString(R.string.my_rated_title));
        assertEquals(MyRatedPage.class.getName(), rated.getComponent().getClassName());
        assertTrue(rated.getBooleanExtra("net.elrorix.IsConnected", false));
        Intent wts = Screens.click(profile, profile.getString(R.string.my_wts_title));
        assertEquals(MoviesIWantToSeePage.class.getName(), wts.getComponent().getClassName());
        Activity list = Screens.start(wts);
        shows(list, "Sundial Summer", "Iron Orchard");
    }

    @Test
    public void myRatedListsTheRatingsAndARowOpensThatReview() throws Exception {
        Screens.signIn();
        // The connected flag is set as the profile page sets it in the test above.
        Activity rated = Screens.start(intent(MyRatedPage.class).putExtra("net.elrorix.IsConnected", true));
        shows(rated, "The Lantern Keepers", "Static Bloom");

        // The row click opens the review page for that title; starting it shows the title together
        // with the review text.
        Intent review = Screens.click(rated, "The Lantern Keepers");
        assertEquals(UserReviewPage.class.getName(), review.getComponent().getClassName());
        Activity page = Screens.start(review);
        shows(page, "The Lantern Keepers", "The last act stayed with me for days.");
    }

    @Test
    public void friendReviewPageShowsAFriendsRatingsAndWantToSee() throws Exception {
        Screens.signIn();
        // Index 1 of the friend's two ratings shows as "2 of 2", so the index counts from zero.
        Activity rated = Screens.start(intent(FriendReviewPage.class)
                .putExtra(FriendReviewPage.KEY_REVIEW_TYPE, FriendReviewPage.REVIEW_TYPE_FRIEND_RATED)
                .putExtra(FriendReviewPage.KEY_REVIEW_INDEX, 1));
        shows(rated, "2 of 2", "Otto Brisk");

        // With no index extra the page shows the friend's first entry; the friend has one
        // want-to-see title here, hence "1 of 1".
        Activity wts = Screens.start(intent(FriendReviewPage.class)
                .putExtra(FriendReviewPage.KEY_REVIEW_TYPE, FriendReviewPage.REVIEW_TYPE_FRIEND_WANT_TO_SEE));
        shows(wts, "Velvet Cartographers", "1 of 1");
    }

    @Test
    public void categoryPageListsTheGenresMoviesOutOnDisc() throws Exception {
        // Only the filter decides which movies are listed: a drama shows, and a title the other
        // tests show is absent.
        Activity category = Screens.start(intent(CategoryPage.class)
                .putExtra(CategoryPage.CATEGORY_TITLE, "Drama").putExtra(CategoryPage.CATEGORY_FILTER, "Drama"));
        List<String> texts = shows(category, "The Quiet Harbour");
        assertTrue(texts.toString(), !texts.contains("The Lantern Keepers"));
    }

    @Test
    public void collectionPageShowsTheLockerOpensATitleAndSearchesOnTheSearchKey() throws Exception {
        Screens.signIn();
        Activity collection = Screens.start(intent(CollectionPage.class));
        shows(collection, "The Quiet Harbour", "Static Bloom");
        Intent detail = Screens.click(collection, "The Quiet Harbour");
        assertEquals(MovieDetails.class.getName(), detail.getComponent().getClassName());
        // The row's movie id travels as a long extra; 770006 is that title's id in the served
        // data.
        assertEquals(770006L, detail.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));

        // The search key is fed straight to onKeyDown, and the page answers by starting the search
        // page.
        collection.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        assertEquals(SearchPage.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsListPageListsTheNews() throws Exception {
        Activity news = Screens.start(intent(NewsListPage.class));
        shows(news, "Five lighthouse films to watch before winter");
    }

    @Test
    public void movieTrailerPlaysTheTrailerWithoutAPreroll() throws Exception {
        // The trailer URL is read the way the app reads it, from the movie detail's "high"
        // property, and must be a path the content server answers as MP4.
        Movie movie = DiWrap.elrorixComponent(RuntimeEnvironment.getApplication()).apis().movie().getMovieDetail(770001);
        String url = movie.getProperty("high");
        assertTrue(url, url.endsWith("/videos/770001/trailer.mp4"));
        assertEquals("video/mp4", Screens.served(url));
        Activity trailer = Screens.start(intent(MovieTrailer.class)
                .putExtra("net.elrorix.android.EXTRA_MOVIE_ID", 770001L).putExtra("title", movie.getTitle()).putExtra("high", url));
        VideoView video = (VideoView) trailer.findViewById(R.id.surface_view);
        // The video view gets the URL as soon as the page is set up, and the ad label stays gone,
        // so no preroll came first.
        assertEquals(url, shadowOf(video).getVideoPath());
        assertEquals(View.GONE, trailer.findViewById(R.id.ad_label).getVisibility());
    }

    @Test
    public void showtimesPageListsTheMoviesTheatersNearTheStoredLocation() throws Exception {
        // Stores fixed coordinates and a ZIP code and turns location services off, so the page
        // searches near the stored place; two theaters must show and a third must not.
        Screens.atMapleFalls();
        Activity showtimes = Screens.start(intent(ShowtimesPage.class).putExtra("net.elrorix.android.EXTRA_MOVIE_ID", 770001L));
        List<String> texts = shows(showtimes, "Riverside Twelve", "Bijou on Fifth");
        assertTrue(texts.toString(), !texts.contains("Cedar Bend Drive-In"));
    }

    @Test
    public void movieTrailerPlaysTheTrailerWhenThePrerollHasNoAd() throws Exception {
        // This static ad state is seen by every later test in the JVM; the finally block puts the
        // install time back to now and restarts the trailer arbiter.
        ElrorixApplication.sInstallMsPosixTime = 1;
        ElrorixApplication.setAdAdminDisablePrerollCap(true);
        AdsArbiter.trailer().onAppStart();
        AdsArbiter.trailer().originatedFromNonAds();
        try {
            String url = "http://127.0.0.1/videos/770002/trailer.mp4";
            Activity trailer = Screens.start(intent(MovieTrailer.class)
                    .putExtra("net.elrorix.android.EXTRA_MOVIE_ID", 770002L).putExtra("high", url));
            VideoView video = (VideoView) trailer.findViewById(R.id.surface_view);
            // The path is polled with the looper clock running, because here it is set only after
            // the preroll step ends without an ad.
            assertEquals(url, Screens.await(() -> shadowOf(video).getVideoPath(), url::equals, 10000));
        } finally {
            ElrorixApplication.sInstallMsPosixTime = System.currentTimeMillis();
            AdsArbiter.trailer().onAppStart();
        }
    }
}
