package com.elrorix.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;

import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.google.gson.JsonElement;

import net.elrorix.android.MovieDetails;
import net.elrorix.android.Screens;
import net.elrorix.android.data.ProfileDao;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceActionActivityTest {

    /**
     * Also waits for the application's background start, which would reload the stored prefs over
     * a sign-in made before it ends.
     */
    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    /**
     * The title goes in SearchManager.QUERY and the rating in "stars". setup() runs the activity
     * through resume, so the lookup starts before this returns.
     */
    private static Activity voice(String action, String movie, String stars) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), VoiceActionActivity.class)
                .putExtra(SearchManager.QUERY, movie).putExtra("stars", stars);
        return Robolectric.buildActivity(VoiceActionActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s without failing, so each caller asserts on what it found. Sleeping
        // before each idle lets background work post its results.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent started(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found, since a captured
        // local must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll removes the next started intent, and the first non-null one ends the wait.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    @Test
    public void viewMovieOpensTheMoviePageThroughTheLauncherAsVoice() throws Exception {
        Activity voice = voice("net.elrorix.android.voice.VIEW_MOVIE", "lantern keepers", null);
        Intent link = started(voice);

        assertEquals(BootstrapActivity.class.getName(), link.getComponent().getClassName());
        // The lower-case "lantern keepers" resolves to movie 770001.
        assertEquals("elrorix://movie?id=770001", link.getDataString());
        assertTrue(voice.isFinishing());
        // Following the link through bootstrap must reach the movie page, with the tracker's
        // origin set to "voice".
        Activity screen = Screens.follow(Screens.start(link), 20000);
        assertEquals(MovieDetails.class, screen.getClass());
        assertEquals("voice", DiWrap.elrorixComponent(screen).gaTracker().getOrigin());
    }

    @Test
    public void eachActionLinksItsDestinationAndUnclearRequestsDoNot() throws Exception {
        assertEquals("elrorix://showtimes?id=770003",
                started(voice("net.elrorix.android.voice.VIEW_SHOWTIMES", "Quarry Road", null)).getDataString());
        assertEquals("elrorix://trailer?id=770002",
                started(voice("net.elrorix.android.voice.WATCH_TRAILER", "paper comets", null)).getDataString());

        // several matches: the user picks one from a list
        Activity voice = voice("com.google.android.gms.actions.SEARCH_ACTION", "the", null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.getListView().getCount() > 1);
        // Picking the first row starts a movie link. Only the link prefix is checked, since the
        // order of the matches is not asserted.
        shadowOf(choice.getListView()).performItemClick(0);
        assertTrue(started(voice).getDataString().startsWith("elrorix://movie?id="));

        // no match: a message, and nothing opens
        voice = voice("net.elrorix.android.voice.VIEW_MOVIE", "zzzz", null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No movies found for \"zzzz\"", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(voice).getNextStartedActivity());

        // rating while signed out: the login page opens first
        Intent login = started(voice("net.elrorix.android.voice.ADD_RATING", "Quarry Road", "4"));
        assertEquals(LoginPageFragmentActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void spokenRatingIsPostedForTheSignedInUser() throws Exception {
        // Signs in the test user whose ratings are kept under id 1003.
        ProfileDao.loginUser("mirela", "harbour9", "FLX");
        try {
            // The spoken "three and a half" must be posted as 3.5.
            Activity voice = voice("net.elrorix.android.voice.ADD_RATING", "Quarry Road", "three and a half");
            assertEquals("elrorix://movie?id=770003", started(voice).getDataString());
            String[] ratings = new String[1];
            // Polls the raw ratings JSON until it contains 3.5. get returns error text on failure,
            // so an unreachable server simply fails that poll.
            waitFor(() -> (ratings[0] = get("/android/api/v1/users/1003/ratings.json")).contains("3.5"));
            assertTrue(ratings[0], ratings[0].contains("770003") && ratings[0].contains("3.5"));
        } finally {
            AccountManager.instance().onFlxLogout();
        }
    }

    @Test
    public void spokenDigitsWithoutThePointAreRatedAsHalfStars() throws Exception {
        ProfileDao.loginUser("mirela", "harbour9", "FLX");
        try {
            // The spoken digits "35", without a point, must be stored as 3.5.
            Activity voice = voice("net.elrorix.android.voice.ADD_RATING", "lantern keepers", "35");
            assertEquals("elrorix://movie?id=770001", started(voice).getDataString());
            String[] score = new String[1];
            waitFor(() -> (score[0] = score("1003", 770001L)) != null);
            assertEquals("3.5", score[0]);
        } finally {
            AccountManager.instance().onFlxLogout();
        }
    }

    /** The user's score for the movie as the content API keeps it, or null. */
    private static String score(String user, long movie) {
        try {
            // Scans the user's rating array for the entry whose movie.id equals the movie and
            // returns its score as text, e.g. "3.5".
            for (JsonElement r : Screens.api("/android/api/v1/users/" + user + "/ratings.json", null).getAsJsonArray()) {
                if (r.getAsJsonObject().getAsJsonObject("movie").get("id").getAsLong() == movie) {
                    return r.getAsJsonObject().get("score").getAsString();
                }
            }
        } catch (Exception ignored) {
            // not reachable yet: asked again
        }
        return null;
    }

    private static String get(String path) {
        // The \A delimiter makes the Scanner's one token the whole body. An empty body throws, and
        // the catch below reports that as text.
        try (InputStream in = new URL("http://" + System.getProperty("elrorix.api.host") + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // Errors come back as strings instead of being thrown, so a polling caller can just
            // ask again.
            return e.toString();
        }
    }
}
