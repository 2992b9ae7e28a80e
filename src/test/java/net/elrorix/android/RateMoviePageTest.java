/*
 * Drives the movie rating page as a movie's page opens it, saves ratings through its save menu
 * item, and reads them back from the server through ProfileDao. ratePage follows the real route:
 * it launches the movie detail page from a bare activity, waits for the rating button, clicks it,
 * and returns the intent started for a result, which each test then starts. keptReview scans the
 * stored reviews for the movie. Two further tests cover rating without an account, which leads to
 * the sign-in prompt, and Facebook sharing with no session.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.elrorix.android.activity.common.FacebookPublish;
import com.elrorix.android.activity.common.LoginPageFragmentActivity;

import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.UserReview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateMoviePageTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    /** The rating page the movie's page opens from its rating button. */
    private static Intent ratePage(long movieId) throws Exception {
        // A plain activity serves only as the context that launchMovieDetail starts from, so that
        // Screens.next can take the intent it started.
        Activity from = Robolectric.setupActivity(Activity.class);
        Starter.launchMovieDetail(movieId, from);
        Activity movie = Screens.next(from);
        // The movie page fills in from background work, so the button is polled for up to 20 s
        // until it exists and is shown.
        assertTrue(Screens.await(() -> movie.findViewById(R.id.rating_button) != null
                && movie.findViewById(R.id.rating_button).isShown(), 20000));
        movie.findViewById(R.id.rating_button).performClick();
        // The rating page is started for a result, so its intent sits in the for-result queue, not
        // in the plain one.
        return shadowOf(movie).getNextStartedActivityForResult().intent;
    }

    private static UserReview keptReview(long movieId) throws Exception {
        UserReview kept = null;
        // Reads up to 50 reviews for this id; if several match, the loop keeps the last, and it
        // returns null if none match.
        for (UserReview r : ProfileDao.getUserReviews("1001", 50)) {
            if (r.getMovieId() == movieId) {
                kept = r;
            }
        }
        return kept;
    }

    @Test
    public void ratingFromTheMoviePageIsKeptByTheServer() throws Exception {
        Screens.signIn();
        Activity rate = Screens.start(ratePage(770003L));
        assertEquals(RateMoviePage.class, rate.getClass());

        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4f);
        ((EditText) rate.findViewById(R.id.comment)).setText("Every turn was right.");
        assertTrue(shadowOf(rate).clickMenuItem(R.id.save_button));
        // Saving goes to the server first, so the page finishes only later; the wait allows 10 s.
        assertTrue(Screens.await(rate::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        UserReview kept = keptReview(770003L);
        assertNotNull(kept);
        // Stars are compared exactly (zero tolerance), as 4f converts to 4.0 exactly.
        assertEquals(4.0, kept.stars, 0);
        assertEquals("Every turn was right.", kept.comment);
    }

    @Test
    public void ratingSavedAfterThePageIsRecreatedGoesToItsMovie() throws Exception {
        Screens.signIn();
        // buildActivity(...).setup() runs the page's full start with the rating intent, and
        // recreate then destroys it and builds a new one from its saved state.
        ActivityController<RateMoviePage> controller = Robolectric.buildActivity(RateMoviePage.class, ratePage(770002L)).setup();
        ((RatingBar) controller.get().findViewById(R.id.rating)).setRating(3f);
        RateMoviePage rate = controller.recreate().get();
        assertTrue(shadowOf(rate).clickMenuItem(R.id.save_button));
        assertTrue(Screens.await(rate::isFinishing, 10000));

        // A 3-star review on 770002 shows that the rebuilt page still knew its movie and the
        // rating set before recreation.
        UserReview kept = keptReview(770002L);
        assertNotNull(kept);
        assertEquals(3.0, kept.stars, 0);
    }

    @Test
    public void ratingWithoutAnAccountAsksToLogInFirst() throws Exception {
        // No signIn here, and ready resets the user, so the page finds no account.
        Intent rateMovie = new Intent(Robolectric.setupActivity(Activity.class), RateMoviePage.class)
                .putExtra("net.elrorix.android.EXTRA_MOVIE_ID", 770003L).putExtra("title", "Quarry Road");
        Activity rate = Screens.start(rateMovie);
        // The page asks for the login prompt in work posted to the main looper, so that work runs
        // before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent connect = shadowOf(rate).getNextStartedActivityForResult().intent;
        assertEquals(ConnectRatePage.class.getName(), connect.getComponent().getClassName());

        Activity prompt = Screens.start(connect);
        prompt.findViewById(R.id.connect_rate_fx_login).performClick();
        Intent login = shadowOf(prompt).getNextStartedActivityForResult().intent;
        assertEquals(LoginPageFragmentActivity.class.getName(), login.getComponent().getClassName());
        Activity page = Screens.start(login);
        // The login page opened from this prompt hides the group with this id.
        assertEquals(View.GONE, page.findViewById(R.id.login_page_or_group).getVisibility());
    }

    @Test
    public void sharingOnFacebookWithoutASessionAsksNothing() throws Exception {
        Activity publish = Screens.start(new Intent(Robolectric.setupActivity(Activity.class), FacebookPublish.class)
                .putExtra("FACEBOOK_POST_REVIEW", true).putExtra("MOVIE_ID", 770003L));
        // With no Facebook session the page finishes with RESULT_OK straight from setup and starts
        // no other activity.
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertNull(shadowOf(publish).getNextStartedActivity());
    }
}
