package net.elrorix.android.content.gonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lat.fandango.framework.app.common.view.component.RatingView;
import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl;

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

import unnamed.AuthSession;
import unnamed.LocalStorage;
import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class RateMovieTest {

    private static JsonObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("elrorix.api.host") + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private static RateMovieActivity rate(String movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateMovieActivity.class).putExtra("movieId", movieId);
        return Robolectric.buildActivity(RateMovieActivity.class, intent).setup().get();
    }

    @Test
    public void signedInUsersRatingIsShownSentAndOnTheMovieScreenAndWithoutAUserItAsksToLogIn() throws Exception {
        ContentApiServer.start();
        RateMovieActivity nobody = rate("770003");
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());

        String token = call("/tokens.json", "login=mirela&password=harbour9").get("token").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        new AuthSharedPrefDaoImpl(new LocalStorage(app)).saveSession(new AuthSession(token, "refresh", 3600, "2030-01-01"));
        RateMovieActivity screen = rate("770003");
        Screens.waitForTexts(screen, "Quarry Road");
        RatingView stars = screen.findViewById(R.id.rateMovieRatingView);
        assertEquals("0", screen.rating);

        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 10, 0));
        assertEquals("5", screen.rating);
        screen.onBackPressed();
        assertTrue(Screens.await(() -> {
            try {
                return call("/content/movies/770003/rating?access_token=" + token, null).get("rating").getAsDouble() == 5.0;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        RateMovieActivity again = rate("770003");
        assertTrue(Screens.await(() -> "5".equals(again.rating), 10000));

        MovieActivity.startMovie(again, new Gson().fromJson("{\"id\": \"770003\"}", Movie.class));
        Activity movie = MovieScreenTest.start(shadowOf(again).getNextStartedActivity());
        List<String> texts = Screens.waitForTexts(movie, "Quarry Road", "My rating");
        assertFalse(texts.toString(), texts.contains("Rate it"));
    }
}
