/*
 * Tests the movie screen and supplies the start helper that the other screen tests share. The test
 * opens a movie from a blank host through startMovie, waits for scores, synopsis, credits and
 * review previews, and checks the rate intent. Each click on a list or row returns the intent it
 * started, and start builds that intent into a running activity. This walks from the movie to the
 * critic list, a critic detail and its external link, and from the movie to the audience list and
 * a review detail.
 */
package net.elrorix.android.content.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Arrays;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.gonow.activities.RateMovieActivity;
import net.elrorix.android.content.movie.activities.AudienceReviewDetailsActivity;
import net.elrorix.android.content.movie.activities.AudienceReviewsActivity;
import net.elrorix.android.content.movie.activities.CriticReviewDetailsActivity;
import net.elrorix.android.content.movie.activities.CriticReviewsActivity;
import net.elrorix.android.content.movie.activities.MovieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class MovieScreenTest {

    /** Starts the screen the intent names (without the main version's start). */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The target class is looked up by name from the intent's component, so the intent must be
        // explicit; the unchecked cast assumes the class is an Activity, and setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    @Test
    public void movieScreenShowsTheMovieAndOpensReviewListsAndDetails() throws Exception {
        ContentApiServer.start();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The Movie holds only an id and a name, so the remaining details on screen must come from
        // the server.
        MovieActivity.startMovie(home, new Gson().fromJson("{\"id\": \"770001\", \"name\": \"The Lantern Keepers\"}", Movie.class));
        Activity movie = start(shadowOf(home).getNextStartedActivity());

        // The visible texts are joined with newlines so that a multi-line credit block can be
        // matched as one string.
        String all = String.join("\n", Screens.waitForTexts(movie, "91%", "87%", "Hal Desmet - The Coastal Ledger",
                "Slow but worth it.", "Show more", "More audience reviews"));
        assertTrue(all, all.contains("Two lighthouse keepers find a log book"));
        // The four credit lines must appear in this order, each on its own line.
        assertTrue(all, all.contains("Directed by: Ada Pellworth\nRated: PG-13\nRunning time: 1 h 58 min\nGenre: Drama, Mystery"));
        assertTrue(all, all.contains("Box office: $18.4M"));
        // Screens.click returns the intent the click started; its target and movieId extra are
        // checked without running it.
        Intent rate = Screens.click(movie, "Rate it");
        assertEquals(RateMovieActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("770001", rate.getStringExtra("movieId"));

        Activity critics = start(Screens.click(movie, "Show more"));
        assertEquals(CriticReviewsActivity.class, critics.getClass());
        Screens.waitForTexts(critics, "91%", "3 reviews counted", "Ines Quarrie - Night Edition");
        Activity critic = start(Screens.click(critics, "Ines Quarrie - Night Edition"));
        assertEquals(CriticReviewDetailsActivity.class, critic.getClass());
        assertTrue(Screens.visibleTexts(critic).containsAll(Arrays.asList("The Lantern Keepers",
                "Lovely to look at, but the fog never lifts.", "Read the full review")));
        Intent full = Screens.click(critic, "Read the full review");
        // The full review opens as an external URL carried in the intent data.
        assertEquals("http://critics.example/ines-quarrie", full.getDataString());

        Activity audience = start(Screens.click(movie, "More audience reviews"));
        assertEquals(AudienceReviewsActivity.class, audience.getClass());
        Screens.waitForTexts(audience, "Juno Wren", "Otto Brisk");
        // The audience detail is opened by clicking the review text rather than the reviewer's
        // name.
        Activity review = start(Screens.click(audience, "The last act stayed with me for days."));
        assertEquals(AudienceReviewDetailsActivity.class, review.getClass());
        assertTrue(Screens.visibleTexts(review).containsAll(Arrays.asList("The Lantern Keepers", "Juno Wren",
                "The last act stayed with me for days.")));
    }
}
