package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.elrorix.android.MovieDetails;
import net.elrorix.android.Starter;
import net.elrorix.android.TheaterScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class SearchFragmentActivityTest {

    @Test
    public void searchShowsMatchingMoviesAndActorsAndOpensTheTappedOne() throws Exception {
        TheaterScreens.ready();
        Activity page = TheaterScreens.open(TheaterScreens.launched(c -> Starter.launchSearch("or", c)));
        TheaterScreens.waitFor(page, "Iron Orchard", "Corin Vashti", "Tamsin Orrell");

        TheaterScreens.tap(page, "Iron Orchard");
        Intent movie = shadowOf(page).getNextStartedActivity();
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        assertEquals(770005L, movie.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));

        TheaterScreens.tap(page, "Corin Vashti");
        Intent actor = shadowOf(page).getNextStartedActivity();
        assertEquals("net.elrorix.android.ActorPage", actor.getComponent().getClassName());
        assertEquals(880001L, actor.getLongExtra("ACTOR_ID", 0));
    }
}
