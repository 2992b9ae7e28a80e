/*
 * Launches the app as the home screen launcher does, against the local content API server, and
 * checks it settles on the box office page listing a served movie.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startContentApi() throws Exception {
        // Started once for the whole class, before any activity asks it for content.
        ContentApiServer.start();
    }

    @Test
    public void launcherEndsOnBoxOfficeWithTheServedMovies() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Screens.follow walks the activities the launcher starts, with a limit of 20000, and
        // returns the last one.
        Activity screen = Screens.follow(Screens.start(launch), 20000);

        assertEquals(BoxOfficePage.class, screen.getClass());
        // The list loads after the page opens, so the test waits for the title; the assertion
        // message prints every visible text if it never appears.
        List<String> texts = Screens.waitForTexts(screen, t -> t.contains("The Lantern Keepers"), 20000);
        assertTrue(texts.toString(), texts.contains("The Lantern Keepers"));
    }
}
