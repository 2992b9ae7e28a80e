/*
 * Walks the movie rating flow against the local content server. With no session, RateMovieActivity
 * starts login. After Screens.signInSession, the screen shows the title with a rating of "0".
 * Touching the right edge of the RatingView sets "5", and going back sends it, which the test
 * confirms by polling the server's rating endpoint with the session token. A new rating screen
 * then loads "5", and the movie screen shows "My rating" instead of "Rate it".
 */
package net.elrorix.android.content.gonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;

import java.util.List;

import lat.fandango.framework.app.common.view.component.RatingView;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.content.gonow.activities.RateMovieActivity;
import net.elrorix.android.content.movie.MovieScreenTest;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.user.login.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class RateMovieTest {
    /**
     * Passes the id in the "movieId" extra; each call builds a fresh activity, so any rating it
     * shows comes from the server and not from an earlier instance.
     */
    private static RateMovieActivity rate(String movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateMovieActivity.class).putExtra("movieId", movieId);
        return Robolectric.buildActivity(RateMovieActivity.class, intent).setup().get();
    }

    @Test
    public void signedInUsersRatingIsShownSentAndOnTheMovieScreenAndWithoutAUserItAsksToLogIn() throws Exception {
        ContentApiServer.start();
        RateMovieActivity nobody = rate("770003");
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());

        // Signing in must happen before the second screen is built; the returned token is also
        // used to read the rating straight from the server.
        String token = Screens.signInSession("mirela", "harbour9");
        RateMovieActivity screen = rate("770003");
        Screens.waitForTexts(screen, "Quarry Road");
        RatingView stars = screen.findViewById(R.id.rateMovieRatingView);
        assertEquals("0", screen.rating);

        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at width - 1 lands on the last star; the next assert shows a single down
        // event is enough to set the rating, which the screen holds as a string.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 10, 0));
        assertEquals("5", screen.rating);
        // Going back is what sends the rating; the poll below waits up to a limit of 10000 for the
        // server to report 5.0.
        screen.onBackPressed();
        assertTrue(Screens.await(() -> {
            try {
                // Any exception, such as a missing "rating" field before the save arrives, counts
                // as not yet, so the poll keeps going instead of failing.
                return Screens.api("/content/movies/770003/rating?access_token=" + token, null).getAsJsonObject().get("rating").getAsDouble() == 5.0;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        RateMovieActivity again = rate("770003");
        assertTrue(Screens.await(() -> "5".equals(again.rating), 10000));

        // The movie is parsed from JSON holding only its id; the intent startMovie starts is taken
        // from the shadow and built through MovieScreenTest.start.
        MovieActivity.startMovie(again, new Gson().fromJson("{\"id\": \"770003\"}", Movie.class));
        Activity movie = MovieScreenTest.start(shadowOf(again).getNextStartedActivity());
        List<String> texts = Screens.waitForTexts(movie, "Quarry Road", "My rating");
        assertFalse(texts.toString(), texts.contains("Rate it"));
    }
}
