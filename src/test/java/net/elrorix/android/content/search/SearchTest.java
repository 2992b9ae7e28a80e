/*
 * Drives SearchActivity against the local content server by typing into its search view's edit
 * text. The query "a" shows movie, people and theater groups, and clicking a theater or a movie
 * returns an intent for its detail screen. "See all (6)" opens SearchDetailActivity with
 * search_type "people:a", and a person picked there opens PersonActivity. Finally "zzz" shows
 * "Nothing found", and clearing the text removes both the message and the groups.
 */
package net.elrorix.android.content.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.movie.MovieScreenTest;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.movie.activities.PersonActivity;
import net.elrorix.android.content.search.activities.SearchActivity;
import net.elrorix.android.content.search.activities.SearchDetailActivity;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void queryShowsMoviesPeopleAndTheatersAndEachKindOpensItsFullList() throws Exception {
        ContentApiServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Setting the text starts the search; nothing is submitted.
        search.searchView.editText.setText("a");
        Screens.waitForTexts(search, "Movies", "People", "See all (6)", "Theaters", "Cedar Bend Drive-In");
        assertEquals(TheaterDetailActivity.class.getName(), Screens.click(search, "Cedar Bend Drive-In").getComponent().getClassName());
        assertEquals(MovieActivity.class.getName(), Screens.click(search, "Paper Comets").getComponent().getClassName());

        Intent people = Screens.click(search, "See all (6)");
        // The extra joins the result kind and the query with a colon.
        assertEquals("people:a", people.getStringExtra("search_type"));
        Activity all = MovieScreenTest.start(people);
        assertEquals(SearchDetailActivity.class, all.getClass());
        Screens.waitForTexts(all, "People: a", "Corin Vashti", "Pella Anwar");
        Activity person = MovieScreenTest.start(Screens.click(all, "Corin Vashti"));
        assertEquals(PersonActivity.class, person.getClass());
        Screens.waitForTexts(person, "Corin Vashti", "Apr 12, 1978");

        // The same running screen is reused, so these later queries replace the results of "a".
        search.searchView.editText.setText("zzz");
        Screens.waitForTexts(search, "Nothing found");
        search.searchView.editText.setText("");
        // This overload waits on a predicate over the visible texts, with a limit of 5000, because
        // clearing is checked by something going away.
        List<String> cleared = Screens.waitForTexts(search, t -> !t.contains("Nothing found"), 5000);
        // Once the text is cleared, neither the no-results message nor the "Movies" heading may
        // remain.
        assertFalse(cleared.toString(), cleared.contains("Nothing found") || cleared.contains("Movies"));
        assertTrue(search.searchView.getText().isEmpty());
    }
}
