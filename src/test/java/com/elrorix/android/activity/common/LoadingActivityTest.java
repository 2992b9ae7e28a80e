package com.elrorix.android.activity.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elrorix.android.ads.PrerollTrailerActivityTest;

import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void adFreeTrailerLoadsTheMovieAndPlaysItsTrailer() throws Exception {
        Screens.ready();
        Activity loading = Screens.start(Screens.launched(c -> Starter.launchAdFreeTrailer(770001L, c)));
        assertEquals(LoadingActivity.class, loading.getClass());
        PrerollTrailerActivityTest.assertTrailerPlays(Screens.follow(loading, 20000), 770001L);
    }
}
