/*
 * Checks that the loading screen for an ad-free trailer fetches the movie and then leads to
 * trailer playback, including when the screen is stopped before the fetch finishes. The playback
 * check is delegated to PrerollTrailerActivityTest.assertTrailerPlays, applied to the screen the
 * loading page leads to.
 */
package com.elrorix.android.activity.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.elrorix.android.ads.PrerollTrailerActivityTest;
import com.elrorix.android.di.DiWrap;

import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void adFreeTrailerLoadsTheMovieAndPlaysItsTrailer() throws Exception {
        Screens.ready();
        Activity loading = Screens.start(Screens.launched(c -> Starter.launchAdFreeTrailer(770001L, c)));
        assertEquals(LoadingActivity.class, loading.getClass());
        PrerollTrailerActivityTest.assertTrailerPlays(Screens.follow(loading, 20000), 770001L);
    }

    @Test
    public void trailerStillPlaysWhenTheScreenIsStoppedWhileTheMovieLoads() throws Exception {
        Screens.ready();
        Intent intent = Screens.launched(c -> Starter.launchAdFreeTrailer(770004L, c));
        ActivityController<LoadingActivity> loading;
        // the fetch waits for the movie cache, held here, so it is still pending when the screen stops
        Object cache = ReflectionHelpers.getField(DiWrap.elrorixComponent(RuntimeEnvironment.getApplication()).movieCache(), "MOVIE_CACHE");
        // While this monitor is held, setup runs and the screen is paused and stopped. The fetch
        // can only go on after the block ends, so its result reaches a stopped activity.
        synchronized (cache) {
            loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
            loading.pause().stop();
        }
        // Restarting and resuming the same instance must still lead to the trailer of movie
        // 770004.
        loading.restart().resume();
        PrerollTrailerActivityTest.assertTrailerPlays(Screens.follow(loading.get(), 20000), 770004L);
    }
}
