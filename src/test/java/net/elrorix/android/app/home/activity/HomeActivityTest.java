/*
 * Tests the home screen's tabs, app links and third-start prompt under Robolectric on a tall phone
 * screen. Most tests build the activity through started, which starts the local content API
 * server, stores Maple Falls as the chosen city and marks the streaming onboarding as seen before
 * setup; home returns just the activity, while started keeps the controller for tests that feed it
 * new intents. Helpers switch the bottom bar or a tab layout and idle the main looper, read the
 * intent a filter button starts, and wait for texts while asserting each one.
 */
package net.elrorix.android.app.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import lat.fandango.framework.app.common.view.activity.SimpleWebViewActivity;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.app.settings.activities.CityActivity;
import net.elrorix.android.content.gonow.activities.RateMovieActivity;
import net.elrorix.android.content.movie.activities.BillboardFilterActivity;
import net.elrorix.android.content.movie.activities.BillboardFilterActivity.FilterType;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.news.activities.NewsWebViewActivity;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;
import net.elrorix.android.user.profile.activities.MyAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CityLocation;
import unnamed.Injection;
import unnamed.Movie;
import unnamed.UserPreferencesDAO;
import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class HomeActivityTest {

    /**
     * The DAO comes from the provider's singleton for the application context, so helpers and
     * tests all read and write the same preferences.
     */
    private static UserPreferencesDAO prefs() {
        return UserPreferencesProvider.getInstance().getUserPreferencesDAO(RuntimeEnvironment.getApplication());
    }

    /** The home screen for a user in Maple Falls who has seen the streaming onboarding. */
    private static HomeActivity home(Intent intent) throws Exception {
        return started(intent).get();
    }

    /**
     * Preferences are written before setup() runs the activity's lifecycle, so the first screen
     * already sees a city and skips the streaming onboarding.
     */
    private static ActivityController<HomeActivity> started(Intent intent) throws Exception {
        ContentApiServer.start();
        prefs().setSelectedCity(new CityLocation("97401", "Maple Falls", "Oregon", 44.052, -123.086));
        prefs().markStreamingOnBoardingShown();
        Context app = RuntimeEnvironment.getApplication();
        // setClass changes the passed intent itself, so callers can pass a bare intent or an
        // ACTION_VIEW link and the home screen receives it either way.
        return Robolectric.buildActivity(HomeActivity.class, intent.setClass(app, HomeActivity.class)).setup();
    }

    /**
     * Idling the main looper runs whatever the click queued, so fragments and texts reflect the
     * new tab before the caller checks them.
     */
    private static void tab(HomeActivity home, int item) {
        home.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same idle as tab(), for tab layouts inside a page.
     */
    private static void selectTab(com.google.android.material.tabs.TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only what was started since the last read.
     */
    private static Intent clickFilter(HomeActivity home) {
        home.findViewById(R.id.homeBarFilter).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Compares only the component and the type-name extra with what
     * BillboardFilterActivity.createIntent builds for the same type, not the whole intent.
     */
    private static void assertFilter(HomeActivity home, FilterType type, Intent started) {
        Intent expected = BillboardFilterActivity.createIntent(home, type);
        assertEquals(expected.getComponent(), started.getComponent());
        assertEquals(type.name(), started.getStringExtra(BillboardFilterActivity.PARAM_TYPE));
    }

    /**
     * Each text is asserted on its own, with the shown list in the message, so a missing one fails
     * with a readable cause.
     */
    private static List<String> waitFor(Activity screen, String... texts) throws InterruptedException {
        List<String> shown = Screens.waitForTexts(screen, texts);
        for (String text : texts) assertTrue(text + " in " + shown, shown.contains(text));
        return shown;
    }

    @Test
    public void moviesTabListsTheBillboardAndOpensMovieFilterAndCityPicker() throws Exception {
        HomeActivity home = home(new Intent());
        // The first movies tab shows in-theater movies and the chosen city; Sundial Summer appears
        // only on the coming-soon list and must be absent.
        List<String> shown = waitFor(home, "The Lantern Keepers", "Quarry Road", "New release", "Maple Falls");
        assertFalse(shown.contains("Sundial Summer"));

        Intent movie = Screens.click(home, "Quarry Road");
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertTrue(movie.getBooleanExtra(MovieActivity.PARAM_IS_TICKETING, false));
        // The movie travels as JSON in PARAM_MOVIE; decoding it with Gson must give id 770003 for
        // Quarry Road.
        assertEquals("770003", new Gson().fromJson(movie.getStringExtra(MovieActivity.PARAM_MOVIE), Movie.class).getId());
        assertFilter(home, FilterType.BoxOfficeInTheaters, clickFilter(home));

        // Position 1 is the coming-soon list: its movies open without ticketing and its filter
        // uses the coming-soon type.
        selectTab(home.moviesTabLayout, 1);
        shown = waitFor(home, "Sundial Summer", "Iron Orchard", "Coming soon");
        assertFalse(shown.contains("The Lantern Keepers"));
        assertFalse(Screens.click(home, "Sundial Summer").getBooleanExtra(MovieActivity.PARAM_IS_TICKETING, true));
        assertFilter(home, FilterType.BoxOfficeComingSoon, clickFilter(home));

        Intent picker = Screens.click(home, "Maple Falls");
        assertEquals(CityActivity.class.getName(), picker.getComponent().getClassName());
        // The city picker is never run: the test stores the new city itself and returns RESULT_OK
        // with no data, so the home screen must take the city from preferences.
        prefs().setSelectedCity(new CityLocation("98101", "Harbor City", "Washington", 47.606, -122.332));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, null);
        waitFor(home, "Harbor City");
    }

    @Test
    public void theatersTabListsTheCitysTheatersAndOpensOne() throws Exception {
        HomeActivity home = home(new Intent());
        tab(home, R.id.bottomBarTheaters);
        // The bottom bar hides the movies fragment and shows the theaters fragment instead of
        // replacing it.
        assertTrue(home.moviesFragment.isHidden());
        assertFalse(home.theatersFragment.isHidden());
        assertEquals("Theaters", home.tviPageTitle.getText().toString());
        List<String> shown = waitFor(home, "Riverside Twelve", "Bijou on Fifth");
        // Only theaters of the chosen city show; Harbor City Grand belongs to another city.
        assertFalse(shown.contains("Harbor City Grand"));
        assertTrue(shown.indexOf("Riverside Twelve") < shown.indexOf("Bijou on Fifth"));

        Intent theater = Screens.click(home, "Bijou on Fifth");
        assertEquals(TheaterDetailActivity.class.getName(), theater.getComponent().getClassName());
        // Here the theater id travels as a string extra, along with its name.
        assertEquals("5502", theater.getStringExtra("theaterId"));
        assertEquals("Bijou on Fifth", theater.getStringExtra("theaterName"));
        assertFilter(home, FilterType.Theaters, clickFilter(home));

        selectTab(home.theatersTabLayout, 1);
        // The second theater tab lists in the opposite order, so the wait condition is the order
        // itself rather than the presence of a name.
        shown = Screens.waitForTexts(home, t -> t.indexOf("Bijou on Fifth") < t.indexOf("Riverside Twelve"), 20000);
        assertTrue(shown.indexOf("Bijou on Fifth") < shown.indexOf("Riverside Twelve"));
    }

    @Test
    public void withoutACityTheTheatersTabShowsItsEmptyState() throws Exception {
        // Bypasses started so no city is stored: the movies tab asks for a city and the theaters
        // tab has nothing to list.
        ContentApiServer.start();
        prefs().markStreamingOnBoardingShown();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(home, "Choose a city");
        tab(home, R.id.bottomBarTheaters);
        waitFor(home, "Nothing found");
    }

    @Test
    public void atHomeTabListsHomeReleasesWithTheirFilters() throws Exception {
        HomeActivity home = home(new Intent());
        tab(home, R.id.bottomBarDvd);
        // The at-home tab lists home releases and none of the in-theater billboard.
        List<String> shown = waitFor(home, "The Quiet Harbour");
        assertFalse(shown.contains("Quarry Road"));
        Intent movie = Screens.click(home, "The Quiet Harbour");
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertFalse(movie.getBooleanExtra(MovieActivity.PARAM_IS_TICKETING, true));
        assertFilter(home, FilterType.AtHomeMovies, clickFilter(home));

        selectTab(home.atHomeTabLayout, 1);
        waitFor(home, "The Lantern Keepers");
        assertFilter(home, FilterType.AtHomeComingSoon, clickFilter(home));
    }

    @Test
    public void newsTabListsPublishedArticlesAndOpensOne() throws Exception {
        HomeActivity home = home(new Intent());
        tab(home, R.id.bottomBarNews);
        // The news tab leaves nothing fixed above the bottom bar.
        assertEquals(0, home.fixedAboveBottomViewLayout.getChildCount());
        List<String> shown = waitFor(home, "Five lighthouse films to watch before winter", "First look: Iron Orchard");
        // An unpublished article must not be listed.
        assertFalse(shown.contains("Coming next week (not yet published)"));

        Intent article = Screens.click(home, "First look: Iron Orchard");
        assertEquals(NewsWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("4403", article.getStringExtra("newId"));
        assertTrue(article.getStringExtra("url"), article.getStringExtra("url").endsWith("/news/4403"));
        // The article address must be served, and the string Screens.served gives for it must
        // start with text/html.
        assertTrue(Screens.served(article.getStringExtra("url")).startsWith("text/html"));
    }

    @Test
    public void accountTabOpensTheAccountAndTheFeedbackPage() throws Exception {
        HomeActivity home = home(new Intent());
        tab(home, R.id.bottomBarMyAccount);
        assertFalse(home.myMoviesFragment.isHidden());
        assertTrue(home.moviesFragment.isHidden());
        // The account tab hides the action bar.
        assertFalse(home.getSupportActionBar().isShowing());

        Intent account = Screens.click(home, "My account");
        assertEquals(MyAccountActivity.class.getName(), account.getComponent().getClassName());
        Intent feedback = Screens.click(home, "Feedback");
        assertEquals(SimpleWebViewActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void appLinksOpenTheRatingScreenAndSwitchTestAds() throws Exception {
        // A movieReview link with an id makes the home screen start the rating screen during
        // setup, for movie 770002.
        ActivityController<HomeActivity> controller = started(new Intent(Intent.ACTION_VIEW, Uri.parse("movieapp://movieReview/770002")));
        HomeActivity home = controller.get();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(RateMovieActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("770002", rate.getStringExtra("movieId"));
        // Pausing and resuming must not start the rating screen again; the first intent was
        // already taken off the queue, so any intent found now would be a repeat.
        controller.pause().resume();
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // The scheme is upper case here and lower case below, and both are handled; op=false turns
        // test ads off and the bare link turns them on, each confirmed by a dialog.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("MOVIEAPP://enabletestads?op=false")));
        assertFalse(Injection.getAdsManager().isTestAdsEnabled());
        assertEquals("Test ads are off.", dialogMessage());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("movieapp://enabletestads")));
        assertTrue(Injection.getAdsManager().isTestAdsEnabled());
        assertEquals("Test ads are on.", dialogMessage());
    }

    @Test
    public void aRatingLinkWithoutAMovieOpensTheHomeScreenOnly() throws Exception {
        // Without a movie id the link starts nothing, and the home screen loads its list as usual.
        HomeActivity home = home(new Intent(Intent.ACTION_VIEW, Uri.parse("movieapp://movieReview")));
        waitFor(home, "The Lantern Keepers");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void thirdStartAsksWhetherTheUserLikesTheAppThenForFeedback() throws Exception {
        // Two starts are counted before this one, so the home screen below is the third start and
        // shows the like-the-app dialog.
        prefs().countStart();
        prefs().countStart();
        HomeActivity home = home(new Intent());
        AlertDialog like = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(like);
        // Answering yes replaces it with a dialog whose positive button sends feedback; pressing
        // that opens the feedback web page and records that the rating was asked.
        like.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send feedback", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(prefs().isAppRatingAsked());
    }

    /**
     * Idles the looper first so a dialog queued by the last intent is showing before its message
     * view is read.
     */
    private static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
