package net.elrorix.android.data;

import android.os.Handler;
import android.os.Message;

import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixError;
import net.elrorix.android.model.NetflixException;
import net.elrorix.android.model.NetflixQueue;
import net.elrorix.android.model.NetflixQueueItem;
import net.elrorix.android.model.NetflixTitleState;
import net.elrorix.android.util.StreamHelper;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Netflix queues and title states, through the Netflix api urls ApiBuilder builds,
 * signed with OAuth (the user's token from NetflixAuth). Queue items are matched to our movies
 * through netflix/movies.json.
 */
public class NetflixDao {

    /**
     * The app's Netflix consumer key and secret are not part of this source, so the service
     * refuses the requests and callers take their error paths.
     */
    private static final String CONSUMER_KEY = "";
    private static final String CONSUMER_SECRET = "";

    /**
     * Title state bits, as MovieDetailsBaseFragment reads them: instant queue (in queue, can add,
     * watch now), then disc queue (in queue, can add).
     */
    private static final int INSTANT_IN_QUEUE = 1, INSTANT_CAN_ADD = 2, INSTANT_WATCH_NOW = 4, DISC_IN_QUEUE = 8,
            DISC_CAN_ADD = 0x10;

    private static final int PAGE_SIZE = 25;

    public static OAuthConsumer getNewConsumer() {
        return new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
    }

    public static OAuthProvider getNewProvider() {
        return new DefaultOAuthProvider("http://api-public.netflix.com/oauth/request_token",
                "http://api-public.netflix.com/oauth/access_token", "https://api-user.netflix.com/oauth/login");
    }

    private static OAuthConsumer userConsumer() {
        final OAuthConsumer consumer = getNewConsumer();
        consumer.setTokenWithSecret(ElrorixApplication.getNetflixOAuthToken(), ElrorixApplication.getNetflixOAuthTokenSecret());
        return consumer;
    }

    /**
     * Signs and sends the request. An error status becomes a NetflixException carrying the
     * service's status and message.
     */
    private static String request(String method, String url) throws OAuthMessageSignerException,
            OAuthExpectationFailedException, OAuthCommunicationException, IOException, NetflixException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            userConsumer().sign(connection);
            final int code = connection.getResponseCode();
            final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (in != null) {
                body = new String(StreamHelper.streamToByteArray(in), "UTF-8");
                in.close();
            }
            if (code >= 400) {
                String message = connection.getResponseMessage();
                int subCode = code;
                try {
                    final JSONObject status = new JSONObject(body).getJSONObject("status");
                    message = status.optString("message", message);
                    subCode = status.optInt("sub_code", code);
                } catch (JSONException je) {
                    // not a json error body; keep the http status
                }
                throw new NetflixException(new NetflixError(subCode, message));
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A service error is reported as IOException here, since callers handle only that.
     */
    public static NetflixTitleState fetchTitleState(String titleRef) throws OAuthMessageSignerException,
            OAuthExpectationFailedException, OAuthCommunicationException, IOException, JSONException {
        final String body;
        try {
            body = request("GET", ApiBuilder.netflixTitleState(titleRef));
        } catch (NetflixException ne) {
            throw new IOException(ne.mMessage, ne);
        }
        int mask = 0;
        final JSONArray states = new JSONObject(body).getJSONArray("title_states");
        for (int i = 0; i < states.length(); i++) {
            final JSONObject state = states.getJSONObject(i);
            final boolean instant = "instant".equals(state.optString("format"));
            final String label = state.optString("state");
            if ("In Queue".equals(label)) {
                mask |= instant ? INSTANT_IN_QUEUE : DISC_IN_QUEUE;
            } else if ("Can Add".equals(label)) {
                mask |= instant ? INSTANT_CAN_ADD : DISC_CAN_ADD;
            } else if ("Available Now".equals(label) && instant) {
                mask |= INSTANT_WATCH_NOW;
            }
        }
        return new NetflixTitleState(mask);
    }

    /**
     * Adds the title to the queue at the position (0: the service's default, the end).
     */
    public static void postQueueItem(String titleRef, int position, String queue) throws OAuthMessageSignerException,
            OAuthExpectationFailedException, OAuthNotAuthorizedException, OAuthCommunicationException, IOException,
            NetflixException, JSONException {
        final String body = request("POST", ApiBuilder.netflixPostQueue(queue, titleRef, position));
        Logger.d("FlxMain", "NetflixDao.postQueueItem " + new JSONObject(body).optJSONObject("status"));
    }

    /**
     * A service error is reported as IOException here, since callers handle only that.
     */
    public static void deleteQueueItem(String titleId, String queue) throws OAuthMessageSignerException,
            OAuthExpectationFailedException, OAuthNotAuthorizedException, OAuthCommunicationException, IOException {
        try {
            request("DELETE", ApiBuilder.netflixDeleteQueue(queue, titleId));
        } catch (NetflixException ne) {
            throw new IOException(ne.mMessage, ne);
        }
    }

    /**
     * One page (25 items from offset) of the queue.
     */
    public static NetflixQueue fetchQueue(int offset, String queue) throws OAuthMessageSignerException,
            OAuthExpectationFailedException, OAuthCommunicationException, IOException, NetflixException, JSONException {
        final JSONObject jsonQueue = new JSONObject(request("GET", ApiBuilder.netflixGetQueue(queue, offset, PAGE_SIZE)))
                .getJSONObject("queue");
        final HashMap<String, Movie> ourMovies = fetchNetflixMovies();
        final ArrayList<NetflixQueueItem> items = new ArrayList<>();
        final JSONArray jsonItems = jsonQueue.optJSONArray("queue_item");
        for (int i = 0; jsonItems != null && i < jsonItems.length(); i++) {
            final NetflixQueueItem item = new NetflixQueueItem(jsonItems.getJSONObject(i));
            item.mMovie = ourMovies.get(item.getProperty("id"));
            items.add(item);
        }
        return new NetflixQueue(jsonQueue.optInt("number_of_results"), items);
    }

    /**
     * The first page of the queue; msg.obj is the NetflixQueue, or the DaoException on error.
     */
    public static void fetchQueue(final Handler successHandler, final Handler errorHandler, final String queue) {
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    successHandler.sendMessage(Message.obtain(null, 0, fetchQueue(0, queue)));
                } catch (Exception e) {
                    Logger.e("FlxMain", "NetflixDao.fetchQueue", e);
                    errorHandler.sendMessage(Message.obtain(null, 0, DaoException.create(e)));
                }
            }
        });
    }

    /**
     * msg.obj is a String[] of the user's queue paths; the disc queues are listed only when the
     * user has one.
     */
    public static void fetchAvailableQueues(final Handler successHandler, final Handler errorHandler) {
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> queues = new ArrayList<>();
                queues.add("/queues/instant/available");
                try {
                    // Only whether the disc queue answers matters here, not its items.
                    request("GET", ApiBuilder.netflixGetQueue("/queues/disc/available", 0, PAGE_SIZE));
                    queues.add("/queues/disc/available");
                    queues.add("/queues/disc/saved");
                } catch (NetflixException ne) {
                    Logger.d("FlxMain", "NetflixDao.fetchAvailableQueues no disc queue: " + ne.mMessage);
                } catch (Exception e) {
                    errorHandler.sendMessage(Message.obtain(null, 0, DaoException.create(e)));
                    return;
                }
                successHandler.sendMessage(Message.obtain(null, 0, queues.toArray(new String[queues.size()])));
            }
        });
    }

    /**
     * Our movies that are on Netflix, keyed by their Netflix title url.
     */
    private static HashMap<String, Movie> fetchNetflixMovies() throws IOException, JSONException {
        final RestClient client = new RestClient(ApiBuilder.netflixMovies());
        final String response = client.get().getResponse();
        final HashMap<String, Movie> movies = new HashMap<>();
        if (!client.isResponseCodeSuccess()) {
            return movies;
        }
        final JSONArray jsonMovies = new JSONArray(response);
        for (int i = 0; i < jsonMovies.length(); i++) {
            final JSONObject jsonMovie = jsonMovies.getJSONObject(i);
            final Movie movie = MovieDao.getMovie(jsonMovie.getLong("id"));
            movie.parseFromJSON(jsonMovie);
            if (movie.getProperty("netflix") != null) {
                movies.put(movie.getProperty("netflix"), movie);
            }
        }
        return movies;
    }
}
