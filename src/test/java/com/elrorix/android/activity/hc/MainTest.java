/*
 * Drives the tablet activity Main under Robolectric on a wide screen, checking that each section
 * fills the list pane and opens an item in the content pane. Each test calls start() after the
 * shared setup, then moves around with section(), Screens.click or direct startFragment calls.
 * After each step it uses await() to poll a pane's texts until the expected strings appear. The
 * field main is set only by start(), so pane(), section() and any call on main must come after it.
 * Back-stack counts show that choosing a section or a top-level item replaces the content pane's
 * stack rather than adding to it.
 */
package com.elrorix.android.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elrorix.android.activity.phone.ActorFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.elrorix.android.MoviesIWantToSeePage;
import net.elrorix.android.NetflixAuth;
import net.elrorix.android.R;
import net.elrorix.android.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older tablet UI, started as Main and driven through its section buttons and panes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h4000dp")
public class MainTest {

    /**
     * The activity under test; it stays null until start() runs, so every helper that reads it
     * must follow start().
     */
    private Main main;

    @Before
    public void appStarted() throws Exception {
        // Runs before each test, ahead of any start() call, so the activity launches into the
        // prepared app.
        Screens.ready();
        Screens.atMapleFalls();
    }

    private void start() throws Exception {
        // Keeps the launched activity in main; the cast relies on the helper returning the
        // activity built from this intent.
        main = (Main) Screens.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
    }

    private View pane(int id) {
        // Returns the root view of whichever fragment currently holds the container, or null when
        // the container is empty or the fragment has no view yet; callers treat null as not ready.
        Fragment f = main.getSupportFragmentManager().findFragmentById(id);
        return f == null ? null : f.getView();
    }

    /** Waits until the pane shows all the texts; returns its texts. */
    private List<String> await(int pane, String... texts) throws Exception {
        // The wait ends once every expected text is present, in any order and among other texts;
        // with no texts given, containsAll on an empty list is true at once.
        Predicate<List<String>> done = t -> t.containsAll(Arrays.asList(texts));
        // The pane is looked up again on every poll because fragment transactions replace it
        // between polls; an absent pane yields an empty list, so polling continues until the limit
        // passed as the third argument.
        return Screens.await(() -> pane(pane) == null ? Collections.<String>emptyList() : Screens.texts(pane(pane)), done,
                20000);
    }

    private void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click queued, such as fragment transactions,
        // before the test reads the panes again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void section(String name) {
        // Clicks the first view under the sections container whose text is name; get(0) throws
        // when no section carries that label.
        click(Screens.views(main.findViewById(R.id.hc_sections), Screens.withText(name)).get(0));
    }

    @Test
    public void boxOfficeAndUpcomingOpenTheirFirstMovieAndATappedOne() throws Exception {
        start();
        // The opening list mixes the featured, this-week and box-office groups but leaves out
        // upcoming titles, and the content pane starts on the first featured movie.
        List<String> list = await(R.id.hc_list_pane, "Featured Movies", "The Lantern Keepers", "Opening This Week",
                "Quarry Road", "Top Box Office", "Paper Comets");
        assertFalse(list.toString(), list.contains("Sundial Summer"));
        await(R.id.hc_content_pane, "Synopsis Two lighthouse keepers find a log book that predicts the storms of the coming year.");

        // Tapping a list row replaces the content pane with that movie's synopsis.
        Screens.click(main, "Quarry Road");
        await(R.id.hc_content_pane, "Synopsis A night-shift driver carries a passenger who knows every turn before she does.");

        // Switching section changes both panes: the list drops the current titles and the content
        // shows the first upcoming movie.
        section("Coming Soon");
        list = await(R.id.hc_list_pane, "Sundial Summer", "Iron Orchard");
        assertFalse(list.toString(), list.contains("The Lantern Keepers"));
        await(R.id.hc_content_pane, "Synopsis A clockmaker and a gardener share a village square and one very loud sundial.");
        assertEquals("the section's content replaced the stack", 1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    @Config(qualifiers = "w600dp-h2000dp")
    public void movieDetailsOpenCriticReviewsShowtimesTheaterInfoAndTicketInfo() throws Exception {
        start();
        await(R.id.hc_content_pane, "Corin Vashti", "Showtimes");

        // Opens the first critic review row, which shows a pager at position 1 of 5; back then
        // pops it and the movie details return.
        click(Screens.views(pane(R.id.hc_content_pane), v -> v.getId() == R.layout.criticreview_item).get(0));
        await(R.id.hc_content_pane, "Previous", "1 of 5", "Next");
        main.onBackPressed();
        await(R.id.hc_content_pane, "Corin Vashti");

        // The showtimes panel opens inside the content pane, listing each theater with its times.
        click(pane(R.id.hc_content_pane).findViewById(R.id.md_showtimes_panel));
        await(R.id.hc_content_pane, "Riverside Twelve", "12:40", "Bijou on Fifth", "05:00");

        Screens.click(main, "Riverside Twelve");
        await(R.id.hc_content_pane, "541-555-0142", "Paper Comets");
        main.onBackPressed();
        await(R.id.hc_content_pane, "Riverside Twelve");

        // The first buy button opens ticket info in the same pane; the test requires one text that
        // starts with the performance time.
        click(Screens.views(pane(R.id.hc_content_pane), v -> v.getId() == R.id.showtimes_buybutton).get(0));
        List<String> ticket = await(R.id.hc_content_pane, "The Lantern Keepers", "Riverside Twelve");
        assertTrue(ticket.toString(), ticket.stream().anyMatch(t -> t.startsWith("10:15 PM")));
    }

    @Test
    public void theaterListShowsTheTheatersNearTheStoredLocationAndOpensTheNearest() throws Exception {
        start();
        section("Theaters");
        // Only theaters within the stated radius of the stored postcode are listed, so the distant
        // one must be absent.
        List<String> list = await(R.id.hc_list_pane, "Riverside Twelve", "Bijou on Fifth", "Within 25 miles of 97401");
        assertFalse(list.toString(), list.contains("Harbor City Grand"));
        // The content pane opens on the first listed theater without any tap.
        await(R.id.hc_content_pane, "Riverside Twelve", "541-555-0142", "The Lantern Keepers");

        Screens.click(main, "Bijou on Fifth");
        await(R.id.hc_content_pane, "Bijou on Fifth", "541-555-0177");
    }

    private void search(String query) throws Exception {
        // Waits for the search box to appear in the list pane, since the section's fragment may
        // not have inflated it yet; get(0) takes the first EditText found.
        EditText edit = (EditText) Screens.await(() -> Screens.views(pane(R.id.hc_list_pane), v -> v instanceof EditText),
                v -> !v.isEmpty(), 20000).get(0);
        edit.setText(query);
        // Only a key-down Enter is sent; the search must start on it without a matching key-up.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchTopActorsActorBiographyAndNews() throws Exception {
        start();
        section("Search");
        await(R.id.hc_list_pane, "Movies", "Actors");
        search("lantern");
        List<String> list = await(R.id.hc_list_pane, "The Lantern Keepers");
        assertFalse(list.toString(), list.contains("Paper Comets"));
        await(R.id.hc_content_pane, "Synopsis Two lighthouse keepers find a log book that predicts the storms of the coming year.");
        // An empty query brings back the full movie list rather than an empty one.
        search("");
        await(R.id.hc_list_pane, "The Lantern Keepers", "Paper Comets", "Iron Orchard");

        section("Top Actors");
        await(R.id.hc_list_pane, "Top This Week", "Corin Vashti", "Pella Anwar");
        await(R.id.hc_content_pane, "Stage actor turned screen lead, known for quiet, patient roles.");
        // The tablet content pane reuses the phone ActorFragment for the top actor.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.hc_content_pane) instanceof ActorFragment);

        Intent biography = new Intent();
        biography.putExtra(ActorBiographyFragment.KEY_ACTOR_ID, 880002L);
        // startFragment reads the actor id from the intent extra and shows that actor's biography
        // in the content pane.
        main.startFragment(biography, ActorBiographyFragment.class);
        await(R.id.hc_content_pane, "Tamsin Orrell", "Birthplace: Harbor City, Washington");

        section("News");
        await(R.id.hc_list_pane, "Elrorix Movie News", "Five lighthouse films to watch before winter");
    }

    @Test
    public void myMoviesShowsTheSignedInUserAndOpensCollectionListsAndNetflixConnect() throws Exception {
        // Sign-in happens before start() so the My Movies section is built for a signed-in user.
        Screens.signIn();
        start();
        section("My Movies");
        await(R.id.hc_list_pane, "Juno Wren", "2 Ratings", "2 Want to See", "My Collection", "Logged in as Juno Wren");
        await(R.id.hc_content_pane, "My Collection: the movies you own, to stream or download and watch here.");

        Screens.click(main, "My Collection");
        await(R.id.hc_content_pane, "The Quiet Harbour", "Static Bloom");

        // Want to See is not shown in a pane: Screens.click returns the intent the tap started,
        // which targets a separate page with the connected flag set to true.
        Intent wts = Screens.click(main, "Want to See");
        assertEquals(MoviesIWantToSeePage.class.getName(), wts.getComponent().getClassName());
        assertTrue(wts.getBooleanExtra("net.elrorix.IsConnected", false));

        Intent rated = new Intent();
        rated.putExtra(UserReviewFragment.KEY_REVIEW_TYPE, UserReviewFragment.REVIEW_TYPE_MY_RATED);
        // The review type extra selects the user's own rated reviews for the content pane.
        main.startFragment(rated, UserReviewFragment.class);
        await(R.id.hc_content_pane, "The last act stayed with me for days.");

        Screens.click(main, "Top Photos");
        await(R.id.hc_content_pane, "Actresses", "Actors", "Movies");
        assertEquals("the photos replaced My Movies' content stack", 1,
                main.getSupportFragmentManager().getBackStackEntryCount());

        // The connect row starts a separate authorization page rather than a fragment.
        Intent netflix = Screens.click(main, "Connect your account");
        assertEquals(NetflixAuth.class.getName(), netflix.getComponent().getClassName());
    }
}
