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

@RunWith(RobolectricTestRunner.class)
public class RateMoviePageTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    @Test
    public void ratingFromTheMoviePageIsKeptByTheServer() throws Exception {
        Screens.signIn();
        Activity from = Robolectric.setupActivity(Activity.class);
        Starter.launchMovieDetail(770003L, from);
        Activity movie = Screens.next(from);
        assertTrue(Screens.await(() -> movie.findViewById(R.id.rating_button) != null
                && movie.findViewById(R.id.rating_button).isShown(), 20000));
        movie.findViewById(R.id.rating_button).performClick();
        Activity rate = Screens.start(shadowOf(movie).getNextStartedActivityForResult().intent);
        assertEquals(RateMoviePage.class, rate.getClass());

        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4f);
        ((EditText) rate.findViewById(R.id.comment)).setText("Every turn was right.");
        assertTrue(shadowOf(rate).clickMenuItem(R.id.save_button));
        assertTrue(Screens.await(rate::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        UserReview kept = null;
        for (UserReview r : ProfileDao.getUserReviews("1001", 50)) {
            if (r.getMovieId() == 770003L) {
                kept = r;
            }
        }
        assertNotNull(kept);
        assertEquals(4.0, kept.stars, 0);
        assertEquals("Every turn was right.", kept.comment);
    }

    @Test
    public void ratingWithoutAnAccountAsksToLogInFirst() throws Exception {
        Intent rateMovie = new Intent(Robolectric.setupActivity(Activity.class), RateMoviePage.class)
                .putExtra("net.elrorix.android.EXTRA_MOVIE_ID", 770003L).putExtra("title", "Quarry Road");
        Activity rate = Screens.start(rateMovie);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent connect = shadowOf(rate).getNextStartedActivityForResult().intent;
        assertEquals(ConnectRatePage.class.getName(), connect.getComponent().getClassName());

        Activity prompt = Screens.start(connect);
        prompt.findViewById(R.id.connect_rate_fx_login).performClick();
        Intent login = shadowOf(prompt).getNextStartedActivityForResult().intent;
        assertEquals(LoginPageFragmentActivity.class.getName(), login.getComponent().getClassName());
        Activity page = Screens.start(login);
        assertEquals(View.GONE, page.findViewById(R.id.login_page_or_group).getVisibility());
    }

    @Test
    public void sharingOnFacebookWithoutASessionAsksNothing() throws Exception {
        Activity publish = Screens.start(new Intent(Robolectric.setupActivity(Activity.class), FacebookPublish.class)
                .putExtra("FACEBOOK_POST_REVIEW", true).putExtra("MOVIE_ID", 770003L));
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertNull(shadowOf(publish).getNextStartedActivity());
    }
}
