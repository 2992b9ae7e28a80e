/*
 * Checks that launching a movie's trailer first opens the preroll screen, which then hands on to
 * the trailer player. Before each test the screen helpers are made ready. The trailer check is
 * public and static, so any test that reaches the trailer player can call it.
 */
package com.elrorix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.video.MovieTrailer;

import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;
import net.elrorix.android.model.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrerollTrailerActivityTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    /** The player the trailer pages hand on to plays the movie's trailer once the ad request finds no ad. */
    public static void assertTrailerPlays(Activity screen, long movieId) throws Exception {
        assertEquals(MovieTrailer.class, screen.getClass());
        // The movie id travels as a long extra with default 0, so a missing extra fails the
        // comparison for any non-zero id.
        assertEquals(movieId, screen.getIntent().getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));
        ViewGroup container = screen.findViewById(R.id.video_container);
        // Polls for up to 10 seconds until the container's first child is a playing VideoView. The
        // child count is checked first, so getChildAt(0) is never null when it is cast.
        Screens.waitForTexts(screen, t -> container.getChildCount() > 0 && ((VideoView) container.getChildAt(0)).isPlaying(), 10000);
        assertTrue(((VideoView) container.getChildAt(0)).isPlaying());
    }

    @Test
    public void trailerPlaysAfterThePreroll() throws Exception {
        Movie movie = DiWrap.elrorixComponent(RuntimeEnvironment.getApplication()).apis().movie().getMovieDetail(770002L);
        // The trailer is launched through Starter with a null third argument, and the first screen
        // it yields must be the preroll activity.
        Activity preroll = Screens.start(Screens.launched(c -> Starter.launchTrailer(movie, c, null)));
        assertEquals(PrerollTrailerActivity.class, preroll.getClass());
        Activity trailer = Screens.follow(preroll, 20000);
        assertTrailerPlays(trailer, 770002L);
        // Screens.served reports the content type given for the HD trailer URL, and it must be
        // video/mp4.
        assertEquals("video/mp4", Screens.served(movie.getTrailerHd()));
    }
}
