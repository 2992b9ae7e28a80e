/*
 * Launches search with a short query and checks that the results mix movies and actors that match
 * it. Tapping each kind must start the matching page with its id extra: the movie opens
 * MovieDetails and the actor opens the actor page, named here by its class string.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import net.elrorix.android.MovieDetails;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class SearchFragmentActivityTest {

    @Test
    public void searchShowsMatchingMoviesAndActorsAndOpensTheTappedOne() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        // Each expected result, movie or actor, contains the letters of the query.
        Activity page = Screens.open(Screens.launched(c -> Starter.launchSearch("or", c)));
        Screens.waitForTexts(page, "Iron Orchard", "Corin Vashti", "Tamsin Orrell");

        Intent movie = Screens.click(page, "Iron Orchard");
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is absent, so a missing id fails the
        // comparison.
        assertEquals(770005L, movie.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));

        Intent actor = Screens.click(page, "Corin Vashti");
        assertEquals("net.elrorix.android.ActorPage", actor.getComponent().getClassName());
        assertEquals(880001L, actor.getLongExtra("ACTOR_ID", 0));
    }
}
