/*
 * Tests the large-screen Main activity. Main shows upcoming movies in a grid, opens a detail
 * fragment for a selected movie, plays its trailer in VideoPlayer, and for a movie the signed-in
 * user owns sends the Watch button through the DRM manager. Each test readies the app and builds a
 * fresh Main. gallery waits for the row heading and two titles, then returns the first grid found
 * in the view tree.
 */
package com.elrorix.android.activity.gtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.elrorix.android.data.AccountManager;

import java.util.Arrays;
import java.util.List;

import net.elrorix.android.Screens;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h2000dp")
public class MainTest {

    /**
     * Held as a controller rather than the activity so that a test can recreate the activity.
     */
    private ActivityController<Main> controller;

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
        controller = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup();
    }

    private static GridView gallery(Activity main) throws Exception {
        // The texts appear only after the upcoming list has loaded from the content API, so the
        // grid is returned filled.
        Screens.waitForTexts(main, "Coming Soon", "Sundial Summer", "Iron Orchard");
        return (GridView) Screens.find(main, v -> v instanceof GridView);
    }

    @Test
    public void upcomingGalleryShowsTheUpcomingMoviesInNamedRowsAndKeepsTheSelectionAcrossARecreation() throws Exception {
        GridView grid = gallery(controller.get());
        List<String> texts = Screens.visibleTexts(controller.get());
        // A movie that is already showing must not appear among the upcoming ones.
        assertFalse(texts.toString(), texts.contains("The Lantern Keepers"));
        // The row heading must come before its movies in the order of visible texts.
        assertTrue(texts.toString(), texts.indexOf("Coming Soon") < texts.indexOf("Sundial Summer"));

        grid.setSelection(1);
        // Idling runs any work the selection change posted before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getSelectedItemPosition());
        // Recreation builds a new activity and view tree. The new grid must be a different object
        // and must still restore selection 1.
        controller.recreate();
        GridView recreated = gallery(controller.get());
        assertTrue(recreated != grid);
        assertEquals(1, recreated.getSelectedItemPosition());
    }

    @Test
    public void selectingAMovieOpensItsDetailsWhoseTrailerPlaysAndBackRemovesThem() throws Exception {
        Main main = controller.get();
        gallery(main);
        Screens.click(main, "Sundial Summer");
        // The synopsis and the Trailer button show that the detail fragment for the clicked movie
        // has loaded.
        Screens.waitForTexts(main, "A clockmaker and a gardener share a village square and one very loud sundial.", "Trailer");

        Intent video = Screens.click(main, "Trailer");
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        // The trailer URL must end with the path for movie 770004.
        assertTrue(video.getStringExtra(VideoPlayer.KEY_URL), video.getStringExtra(VideoPlayer.KEY_URL).endsWith("/videos/770004/trailer.mp4"));
        // The server must serve that URL with the type video/mp4.
        assertEquals("video/mp4", Screens.served(video.getStringExtra(VideoPlayer.KEY_URL)));

        // Back removes the details and shows the gallery rows again.
        Screens.click(main, "Back");
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Coming Soon", "Sundial Summer", "Iron Orchard")));
        assertFalse(texts.toString(), texts.contains("Trailer"));
    }

    @Test
    public void anOwnedMoviesWatchButtonPlaysItsRightThroughTheDrmManager() throws Exception {
        Screens.signIn();
        User user = AccountManager.instance().getUser();
        Handler loaded = new Handler(Looper.getMainLooper());
        // The main-thread handler is passed for both handler arguments. The wait below polls the
        // user object until right 66001 appears.
        ProfileDao.getUserLockerRights(loaded, loaded);
        assertTrue(Screens.await(() -> user.getLockerRightFromRightId(66001) != null, 10000));

        Main main = controller.get();
        gallery(main);
        Bundle owned = new Bundle();
        owned.putLong("net.elrorix.android.EXTRA_ID", 770006);
        owned.putLong("net.elrorix.android.EXTRA_RIGHT_ID", 66001);
        owned.putString("net.elrorix.android.EXTRA_TITLE", "The Quiet Harbour");
        // The detail fragment is started directly with a bundle for movie 770006 and right 66001,
        // without going through the gallery.
        main.startFragment(MovieDetailFragment.class, owned);
        Screens.waitForTexts(main, "A ferry captain's last summer route, told by the passengers who rode it.", "Watch");

        Screens.click(main, "Watch");
        // Waits up to 15 s for a showing alert that is not a progress dialog. ProgressDialog
        // extends AlertDialog, so it has to be excluded explicitly.
        Dialog notice = Screens.await(ShadowDialog::getLatestDialog,
                d -> d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing(), 15000);
        // the manager took the right: its stream start ends in the DRM refusal it reports
        assertEquals("Streaming is not supported on rooted devices.", shadowOf((AlertDialog) notice).getMessage());
    }
}
