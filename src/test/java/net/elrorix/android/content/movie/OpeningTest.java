/*
 * Checks that the opening screen lists only this week's openings from the local server and that
 * tapping one starts MovieActivity with the movie serialized as JSON in PARAM_MOVIE.
 */
package net.elrorix.android.content.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.movie.activities.OpeningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class OpeningTest {

    @Test
    public void openingScreenListsThisWeeksOpeningsAndOpensOne() throws Exception {
        ContentApiServer.start();
        OpeningActivity screen = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        List<String> texts = Screens.waitForTexts(screen, "Opening This Week", "Quarry Road", "Sundial Summer");
        // Asserting containsAll again makes a missing title fail with the full list of texts in
        // the message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Opening This Week", "Quarry Road", "Sundial Summer")));
        // The server also has this movie (the movie screen test uses it), so its absence shows the
        // list is filtered to openings.
        assertFalse(texts.toString(), texts.contains("The Lantern Keepers"));
        Intent movie = Screens.click(screen, "Sundial Summer");
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        // The movie extra is a JSON string; parsing it back with Gson lets the test compare the
        // id.
        assertEquals("770004", new Gson().fromJson(movie.getStringExtra(MovieActivity.PARAM_MOVIE), Movie.class).getId());
    }
}
