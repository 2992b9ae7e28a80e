/*
 * Opens an actor page through the starter and the shared Screens helpers. It waits until the
 * biography and filmography have loaded, then checks that tapping a film title starts the movie
 * details screen with that movie's id.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActorPageTest {

    @Test
    public void actorPageShowsBiographyAndFilmographyThatOpensAMovie() throws Exception {
        Screens.ready();
        Activity actor = Screens.start(Screens.launched(c -> Starter.launchActor(880002L, c)));
        // The page loads its content asynchronously, so the texts are polled for up to 20 seconds
        // until the filmography title appears.
        List<String> texts = Screens.waitForTexts(actor, t -> t.contains("Quarry Road"), 20000);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tamsin Orrell", "Began in radio drama before her first film role.",
                "Birthplace: Harbor City, Washington", "The Lantern Keepers", "Quarry Road")));

        Intent movie = Screens.click(actor, "Quarry Road");
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of throwing.
        assertEquals(770003L, movie.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));
    }
}
