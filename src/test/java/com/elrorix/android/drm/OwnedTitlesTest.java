/*
 * Signs in a user whose locker holds a TV season and checks three paths for owned titles. Pressing
 * Watch now on an episode leads to the rooted-device streaming refusal. Playing a right the user
 * does not hold shows the server's not-in-locker message. A download is tracked as in progress
 * until the download manager reports it done, and deleting it removes its file. Setup logs in,
 * fetches the user and waits for the locker rights to load, since the tests look rights up by id.
 */
package com.elrorix.android.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.net.DownloadHelper;

import java.io.File;
import java.nio.file.Files;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Playing and downloading titles from the locker of otto.b, who owns a TV season. */
@RunWith(RobolectricTestRunner.class)
public class OwnedTitlesTest {
    /**
     * The signed-in user fetched in setup. The download test looks up its episode right here.
     */
    private User owner;

    @Before
    public void signInOwner() throws Exception {
        Screens.ready();
        ElrorixApplication.setTosAccepted(true);
        ProfileDao.loginUser("otto.b", "comet-7", "FLX");
        AccountManager.instance().onFlxLogin();
        // The user object fetched here is the one whose locker rights the wait below watches.
        owner = ProfileDao.fetchUser(RuntimeEnvironment.getApplication(), "LB");
        Handler loaded = new Handler(Looper.getMainLooper());
        // The same main-thread handler is passed for both arguments. The wait that follows polls
        // for up to 10 seconds until the owner has rights.
        ProfileDao.getUserLockerRights(loaded, loaded);
        assertTrue(Screens.await(() -> !owner.getLockerRights().isEmpty(), 10000));
    }

    @Test
    public void watchingAnOwnedEpisodeTakesAStreamAndEndsInTheDrmRefusal() throws Exception {
        // Starts the season detail screen and waits until the episode title and the Watch now
        // button appear before clicking.
        Activity episodes = Screens.start(Screens.launched(c -> Starter.launchSeasonDetail(990100, 66101, c)));
        Screens.waitForTexts(episodes, "First Light", "Watch now");
        Screens.click(episodes, "Watch now");

        // A ProgressDialog is itself an AlertDialog, so it is excluded. The wait succeeds only
        // when a showing message dialog is the latest one.
        Dialog notice = Screens.await(ShadowDialog::getLatestDialog,
                d -> d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing(), 15000);
        assertEquals("Streaming is not supported on rooted devices.", shadowOf((AlertDialog) notice).getMessage());
    }

    @Test
    public void playingARightTheUserDoesNotHoldShowsTheServersRefusal() throws Exception {
        Screens.start(Screens.launched(c -> Starter.launchSeasonDetail(990100, 66101, c)));
        // The mock right names a movie that is not in the user's locker, so the server refuses to
        // play it.
        Drm.manager().playMovie(LockerRight.getMockInstance(66001, "The Quiet Harbour", "MOVIE", 770006));

        Dialog error = Screens.await(ShadowDialog::getLatestDialog,
                d -> d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing(), 15000);
        // Only the start of the message is compared, so any text after the refusal does not affect
        // the check.
        assertTrue(String.valueOf(shadowOf((AlertDialog) error).getMessage()).startsWith("This title is not in your locker."));
    }

    @Test
    public void aFinishedDownloadIsRegisteredAndADeletedOneUnregistered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The download is started with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LockerRight episode = owner.getLockerRightFromRightId(66102);
        DownloadHelper.downloadMovie(episode);

        // the download manager finishes the file and announces it
        long id = new DownloadLock(66102).getDownloadId();
        // The download id kept by DownloadLock for right 66102 leads to the shadowed
        // DownloadManager request. Its destination is the file the download writes.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // Writing 4096 bytes makes the destination exist, so the later delete has a real file to
        // remove. The download still counts as in progress until the request's status changes.
        Files.write(file.toPath(), new byte[4096]);
        assertTrue(DownloadHelper.isMovieDownloadInProgress(66102));
        // The status is set before the completion broadcast, so the request is already successful
        // when the receiver handles its id. Idling the main looper delivers the broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The toast names the episode by its title.
        assertEquals("First Light has finished downloading.", ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadHelper.isMovieDownloadInProgress(66102));
        assertTrue(DownloadHelper.isDownloaded(66102));

        // Deleting returns true and removes the file written above.
        assertTrue(DownloadHelper.deleteDownloadedMovie(episode));
        assertFalse(file.exists());
    }
}
