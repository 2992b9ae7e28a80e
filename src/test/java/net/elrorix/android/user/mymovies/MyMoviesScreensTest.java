/*
 * Checks the signed-in user's Ratings and Want to see screens. Each screen lists that user's
 * movies and leaves out the ones on the other list. Clicking a title starts the movie screen for
 * that movie. With no user signed in, the Ratings screen shows Nothing found. The content server
 * starts before each test so both screens can load from it.
 */
package net.elrorix.android.user.mymovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.user.mymovies.activities.RatingsActivity;
import net.elrorix.android.user.mymovies.activities.WantToSeeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class MyMoviesScreensTest {

    @Before
    public void ready() throws Exception {
        ContentApiServer.start();
    }
    /** The id of the movie the screen opened on the movie screen. */
    private static String opened(Intent intent) {
        // Fails unless the intent targets MovieActivity, then decodes the movie JSON in the
        // PARAM_MOVIE extra with Gson and returns its id.
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra(MovieActivity.PARAM_MOVIE), Movie.class).getId();
    }

    @Test
    public void ratingsListTheSignedInUsersRatedMoviesWithTheirStarsAndOpenOneAndNoneWithoutAUser() throws Exception {
        // No sign-in has happened yet in this test, so the list has no user to load for.
        Activity nobody = Robolectric.buildActivity(RatingsActivity.class).setup().get();
        List<String> none = Screens.waitForTexts(nobody, "Ratings", "Nothing found");
        // The returned on-screen texts must include the empty-state message.
        assertTrue(none.toString(), none.contains("Nothing found"));

        // Signing in before building the screen lets it load this user's ratings.
        Screens.signInSession("jwren", "lantern42");
        Activity ratings = Robolectric.buildActivity(RatingsActivity.class).setup().get();
        // Each rated movie shows its stars out of 5, here 4.5 and 2.
        List<String> texts = Screens.waitForTexts(ratings, "The Lantern Keepers", "Rated 4.5 of 5", "Static Bloom", "Rated 2 of 5");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The Lantern Keepers", "Rated 4.5 of 5", "Rated 2 of 5")));
        // Sundial Summer is on the want-to-see list, not among the rated movies, so it must not
        // appear here.
        assertFalse(texts.toString(), texts.contains("Sundial Summer"));
        // Clicking a title must open the movie screen with that movie's id.
        assertEquals("770007", opened(Screens.click(ratings, "Static Bloom")));
    }

    @Test
    public void wantToSeeListsTheSignedInUsersMoviesAndOpensOne() throws Exception {
        Screens.signInSession("jwren", "lantern42");
        Activity wts = Robolectric.buildActivity(WantToSeeActivity.class).setup().get();
        // The screen title and both wanted movies must be on screen.
        List<String> texts = Screens.waitForTexts(wts, "Want to see", "Sundial Summer", "Iron Orchard");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Want to see", "Sundial Summer", "Iron Orchard")));
        // The Lantern Keepers is rated, not wanted, so it stays off this list.
        assertFalse(texts.toString(), texts.contains("The Lantern Keepers"));
        assertEquals("770005", opened(Screens.click(wts, "Iron Orchard")));
    }
}
