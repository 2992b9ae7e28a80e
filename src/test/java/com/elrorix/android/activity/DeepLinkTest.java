/*
 * Robolectric tests that send ACTION_VIEW links to the launcher activity and check which screen it
 * starts, with which extras, and what origin the tracker reports. A local content API server is
 * started once before the tests, and movie ids and site paths are looked up against it. link
 * builds each intent and firstStarted polls until the launcher or the application has started
 * something. The tests compare that intent's component and extras with their expected values, and
 * origin reads the tracker after the links have been followed.
 */
package com.elrorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elrorix.android.activity.common.LoadingActivity;
import com.elrorix.android.activity.phone.ShowtimesFragmentActivity;
import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.di.DiWrap;

import net.elrorix.android.ActorPage;
import net.elrorix.android.BoxOfficePage;
import net.elrorix.android.ContentApiServer;
import net.elrorix.android.DvdPage;
import net.elrorix.android.LauncherActivity;
import net.elrorix.android.MovieDetails;
import net.elrorix.android.RatingsPage;
import net.elrorix.android.Screens;
import net.elrorix.android.WtsPage;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs once before any test of the class, so the server is up before the first link is looked
     * up.
     */
    @BeforeClass
    public static void startContentApi() throws Exception {
        ContentApiServer.start();
    }

    /**
     * The intent names the launcher class explicitly, so the launcher receives every link and has
     * to route it by its data URI.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), LauncherActivity.class);
    }

    /**
     * Reads the tracker held by the application's dependency component at the moment of the call,
     * so it reflects the links followed so far.
     */
    private static String origin() {
        return DiWrap.elrorixComponent(RuntimeEnvironment.getApplication()).gaTracker().getOrigin();
    }

    /** The first screen the launcher (or, for app links, the application) starts for the link. */
    private static Intent firstStarted(String uri) throws Exception {
        Activity launcher = Screens.start(link(uri));
        // Waits up to 20000 ms of wall time, idling the main looper on each round so that posted
        // work, such as a server lookup, can finish and start the next screen.
        long end = System.currentTimeMillis() + 20000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes what it returns, so the launcher is asked first and
            // the application only when the launcher has started nothing.
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                // Sleeps only on an empty round, which gives background threads time to post their
                // results before the next idle.
                Thread.sleep(50);
            }
        }
        // On timeout the test fails here with the link in the message, so callers never receive
        // null.
        assertNotNull(uri + " started nothing", next);
        return next;
    }

    @Test
    public void movieLinkThroughTheLauncherOpensTheMoviePage() throws Exception {
        // The custom-scheme link goes through the launcher, and the screen it leads to is followed
        // for up to 20000 ms. Id 770001 must resolve on the server to the title checked below.
        Activity screen = Screens.follow(Screens.start(link("elrorix://movie?id=770001")), 20000);

        assertEquals(MovieDetails.class, screen.getClass());
        List<String> texts = Screens.waitForTexts(screen, t -> t.contains("The Lantern Keepers"), 20000);
        assertTrue(texts.toString(), texts.contains("The Lantern Keepers"));
        assertEquals("deeplink", origin());
    }

    @Test
    public void eachDestinationOpensItsScreenAndBadLinksOpenTheMainScreen() throws Exception {
        // Each row holds the link, the expected activity, the extra key to check (null skips the
        // check) and the expected value. Values are boxed, so 770001L is a Long and 1 is an
        // Integer, and assertEquals compares them with equals, so each row's type must match the
        // type the app stores in the extra.
        Object[][] cases = {
                {"elrorix://showtimes?id=770001", ShowtimesFragmentActivity.class, "net.elrorix.android.EXTRA_MOVIE_ID", 770001L},
                {"elrorix://trailer?id=770001", LoadingActivity.class, "net.elrorix.android.EXTRA_MOVIE_ID", 770001L},
                {"elrorix://actor?id=880001", ActorPage.class, "ACTOR_ID", 880001L},
                {"elrorix://theater?id=5501", TheaterFragmentActivity.class, "net.elrorix.android.EXTRA_THEATER_ID", 5501L},
                {"elrorix://wts", WtsPage.class, null, null},
                {"elrorix://ratings", RatingsPage.class, null, null},
                {"elrorix://upcoming", BoxOfficePage.class, "initialtab", 1},
                {"elrorix://news", BoxOfficePage.class, "initialtab", 2},
                {"elrorix://dvdnewreleases", DvdPage.class, "initialtab", 0},
                // no id, a bad id or an unknown destination: the link is not taken
                {"elrorix://movie", BoxOfficePage.class, "FlxTopLevel", true},
                {"elrorix://showtimes?id=abc", BoxOfficePage.class, "FlxTopLevel", true},
                {"elrorix://nowhere?id=1", BoxOfficePage.class, "FlxTopLevel", true},
        };
        for (Object[] c : cases) {
            Intent next = firstStarted((String) c[0]);
            // Class names are compared as strings, and the link is the failure message, so a
            // failing row names itself.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            if (c[2] != null) {
                assertEquals((String) c[0], c[3], next.getExtras().get((String) c[2]));
            }
        }
        assertEquals(null, origin());

        // an app link to the site is looked up by the server's vanity mapper
        Intent next = firstStarted("https://www.elrorix.com/m/the-lantern-keepers");
        assertEquals(MovieDetails.class.getName(), next.getComponent().getClassName());
        // The default of 0 means that a missing extra fails as 0 instead of throwing.
        assertEquals(770001L, next.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));
        assertEquals("applink", origin());
        // a site address the server maps to nothing opens the main screen; other sites are not taken
        assertEquals(BoxOfficePage.class.getName(), firstStarted("https://www.elrorix.com/m/no-such-title").getComponent().getClassName());
        // The same path on another host is not resolved and falls back to the main screen.
        assertEquals(BoxOfficePage.class.getName(), firstStarted("https://www.example.com/m/the-lantern-keepers").getComponent().getClassName());
    }
}
