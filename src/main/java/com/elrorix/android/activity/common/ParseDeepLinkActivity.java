package com.elrorix.android.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrorix.android.activity.phone.GoogleInvitationActivity;
import com.elrorix.android.gp.GooglePlusHelper;
import com.google.android.gms.plus.PlusClient;

import net.elrorix.android.Starter;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.User;

/**
 * Opens the app's Google+ deep links and builds them for posts. A movie link ("/movie?id=N")
 * opens the movie; a join link ("/join?eventId=..&movieId=..&title=..&msg=..") opens the
 * invitation to that showtime event. The link arrives as the intent's data.
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String WEB_MOVIE_URL = "http://www.moviesite.example/movie/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        String path = link != null ? link.getPath() : null;
        if ("/movie".equals(path)) {
            long movieId = parseLong(link.getQueryParameter("id"));
            if (movieId > 0) {
                Starter.launchMovieDetail(movieId, this);
            }
        } else if ("/join".equals(path)) {
            Intent intent = new Intent(this, GoogleInvitationActivity.class);
            intent.putExtra("net.elrorix.android.EXTRA_EVENT_ID", link.getQueryParameter("eventId"));
            intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", parseLong(link.getQueryParameter("movieId")));
            // The invitation page URL-decodes these two.
            intent.putExtra("net.elrorix.android.EXTRA_TITLE", Uri.encode(link.getQueryParameter("title")));
            intent.putExtra("net.elrorix.android.EXTRA_MSG", Uri.encode(link.getQueryParameter("msg")));
            startActivity(intent);
        }
        finish();
    }

    public static String createGPlusMovieDeepLink(long movieId) {
        return "/movie?id=" + movieId;
    }

    /**
     * The invitation to a showtime event: the movie's title and the post's text (the bundle of
     * ShowtimesClickableCallback with its date and time).
     */
    public static String createGPlusJoinDeepLink(String eventId, long movieId, Bundle bundle,
            PlusClient plusClient, String showDate, String showTime) {
        Movie movie = MovieDao.getMovie(movieId);
        return new Uri.Builder().path("/join")
                .appendQueryParameter("eventId", eventId)
                .appendQueryParameter("movieId", String.valueOf(movieId))
                .appendQueryParameter("title", movie.getTitle())
                .appendQueryParameter("msg", GooglePlusHelper.createPrefilledText(bundle, showDate, showTime))
                .build().toString();
    }

    /**
     * The web page a join link falls back to where the app is not installed: the movie's page,
     * naming the event and the inviting user.
     */
    public static String createGPlusWebJoinDeepLink(String eventId, long movieId, User user, Bundle bundle) {
        Uri.Builder builder = Uri.parse(WEB_MOVIE_URL + movieId).buildUpon()
                .appendQueryParameter("eventId", eventId);
        if (user != null && user.id != null) {
            builder.appendQueryParameter("inviter", user.id);
        }
        return builder.build().toString();
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
