/*
 * Handles voice intents: it reads a movie name and an optional star count from the extras,
 * searches for the movie on a background thread, then opens the movie, showtimes or trailer deep
 * link, or posts a rating or want-to-see before opening the movie page. Search results travel
 * through Handlers. mEmptyHandler gets no match or a failed search. mMovieSelector lets the user
 * choose among several matches. mDoAfterAction is the action-specific callback that receives
 * exactly one Movie. Rating actions first require a logged-in user; a successful login result
 * calls processIntent again from the start.
 */
package com.elrorix.android.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.elrorix.android.analytics.MovieTracker;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SelfNewReview;

public class VoiceActionActivity extends DecoratedFragmentActivity {

    private Trackers mTracker;
    private MovieTracker mMovieTracker;
    /**
     * Matched with matches(), so the whole string must fit: group 1 is an optional whole number
     * 0–5 as a digit or word, and group 2 an optional half part. For example, "four and a half"
     * gives group 1 "four" and group 2 " and a half". Because the separator is optional, "35"
     * gives group 1 "3" and group 2 "5", which parseStarsString reads as 3.5.
     */
    private static final Pattern starMatch;
    /**
     * Keys cover every group-1 alternative of starMatch in lower case, so the lower-cased match
     * always finds an entry.
     */
    private static final Map<String, Integer> starIntMatch;

    /**
     * Set by each lookupMovie call and read both by its background task and by the chooser dialog,
     * so only the most recent lookup's callback receives the selected Movie.
     */
    private Handler mDoAfterAction = null;

    static {
        starMatch = Pattern
                .compile(
                        "^(0|zero|1|one|2|two|3|three|4|four|5|five)?(( point | ?\\.| and a )?(5|half|five))?",
                        Pattern.CASE_INSENSITIVE);
        starIntMatch = new HashMap<String, Integer>() {
            {
                put("zero", 0);
                put("0", 0);
                put("one", 1);
                put("1", 1);
                put("two", 2);
                put("2", 2);
                put("three", 3);
                put("3", 3);
                put("four", 4);
                put("4", 4);
                put("five", 5);
                put("5", 5);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trackers must be set before processIntent, because the rating callbacks it builds
        // use them.
        ElrorixComponent component = DiWrap.elrorixComponent(this);
        mTracker = component.gaTracker();
        mMovieTracker = component.movieTracker();
        processIntent();
    }

    private void processIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String action = intent.getAction();

        // The search query extra wins; the "movie" extra is used only when the query is missing or
        // empty.
        String movie = intent.getStringExtra(SearchManager.QUERY);
        if (movie == null || "".equals(movie)) {
            movie = intent.getStringExtra("movie");
        }
        if (movie == null || "".equals(movie)) {
            Logger.w("FlxMain", "VoiceActionActivity had no movie");
            finish();
            return;
        }

        String starStr = intent.getStringExtra("stars");
        // -1 means no usable star count; the rating path later finishes without posting anything
        // while the value is negative. For example, "abc" fails to parse as a number and does not
        // match starMatch, so it stays -1.
        double stars = -1;
        if (starStr != null) {
            try {
                // Plain numbers such as "4.5" parse directly. Text that is not a number, or a
                // number above five such as "35", goes to the spoken-word parser.
                stars = Double.parseDouble(starStr);
                if (stars > 5) {
                    stars = parseStarsString(starStr);
                }
            } catch (NumberFormatException e) {
                try {
                    stars = parseStarsString(starStr);
                } catch (Exception ee) {
                    Logger.e("FlxMain",
                            "VoiceActionActivity unable to parse star count");
                }
            }
        }
        // Copied into a final local so the anonymous Handler callbacks below can capture it.
        final double starCount = stars;

        // Any action other than the five listed starts no lookup.
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(action)
                || "net.elrorix.android.voice.VIEW_MOVIE".equals(action)) {
            Logger.v("FlxMain", "VoiceActionActivity triggered with view movie: "
                    + movie);
            // A Handler built with only a Callback binds to the current thread's Looper, here the
            // main thread. So handleMessage runs on the UI thread even though lookupMovie posts to
            // it from a worker thread.
            lookupMovie(movie, new Handler(new Handler.Callback() {
                public boolean handleMessage(final Message msg) {
                    Movie m = (Movie) msg.obj;
                    if (m == null) {
                        finish();
                    } else {
                        // The deep link is started before finish() so the target screen opens as
                        // this activity closes.
                        startDeeplink("elrorix://movie?id=" + m.getId());
                        finish();
                    }
                    return true;
                }
            }));
        } else if ("net.elrorix.android.voice.VIEW_SHOWTIMES"
                .equals(action)) {
            Logger.v("FlxMain",
                    "VoiceActionActivity triggered with view showtimes: "
                            + movie);
            lookupMovie(movie, new Handler(new Handler.Callback() {
                public boolean handleMessage(final Message msg) {
                    Movie m = (Movie) msg.obj;
                    if (m == null) {
                        finish();
                    } else {
                        startDeeplink("elrorix://showtimes?id=" + m.getId());
                        finish();
                    }
                    return true;
                }
            }));
        } else if ("net.elrorix.android.voice.WATCH_TRAILER"
                .equals(action)) {
            Logger.v("FlxMain",
                    "VoiceActionActivity triggered with watch trailer: "
                            + movie);
            lookupMovie(movie, new Handler(new Handler.Callback() {
                public boolean handleMessage(final Message msg) {
                    Movie m = (Movie) msg.obj;
                    if (m == null) {
                        finish();
                    } else {
                        startDeeplink("elrorix://trailer?id=" + m.getId());
                        finish();
                    }
                    return true;
                }
            }));
        } else if ("net.elrorix.android.voice.ADD_RATING".equals(action)) {
            Logger.v("FlxMain",
                    "VoiceActionActivity triggered with add rating: " + movie
                            + " - " + starStr);
            // Request code 1 is above zero, so a successful login makes onActivityResult rerun
            // processIntent with the same intent.
            if (!AccountManager.instance().hasUserCredential()) {
                Starter.launchLoginPageForResult(VoiceActionActivity.this, null, 1);
            } else {
                lookupMovie(movie, new Handler(new Handler.Callback() {
                    public boolean handleMessage(final Message msg) {
                        Movie m = (Movie) msg.obj;
                        // Both a missing movie and an unusable star count end the activity without
                        // posting a review.
                        if (m == null || starCount < 0) {
                            finish();
                        } else {
                            Logger.v("FlxMain",
                                    "VoiceActionActivity rating adding "
                                            + starCount + " to " + m.getId());
                            final String toast = getString(
                                    R.string.voice_action_activity_processing_rating,
                                    m.getTitle(), starCount);
                            Toast.makeText(VoiceActionActivity.this, toast,
                                    Toast.LENGTH_LONG).show();
                            // This object only feeds the tracking call; postReview gets starCount
                            // directly.
                            SelfNewReview quickRating = new SelfNewReview(m.getId());
                            quickRating.stars = starCount;
                            mTracker.setOrigin("voice");
                            ProfileDao.postReview(starCount, m.getId(),
                                    ApiBuilder.RatingSourceCode.APW);
                            mMovieTracker.onMovieQuickRate(m,
                                    "RateReward", quickRating, VoiceActionActivity.this);
                            startDeeplink("elrorix://movie?id=" + m.getId());
                            finish();
                        }
                        return true;
                    }
                }));
            }
        } else if ("net.elrorix.android.voice.ADD_WTS".equals(action)) {
            Logger.v("FlxMain",
                    "VoiceActionActivity triggered with add WTS: " + movie);
            if (!AccountManager.instance().hasUserCredential()) {
                Starter.launchLoginPageForResult(VoiceActionActivity.this, null, 1);
            } else {
                lookupMovie(movie, new Handler(new Handler.Callback() {
                    public boolean handleMessage(final Message msg) {
                        Movie m = (Movie) msg.obj;
                        if (m == null) {
                            finish();
                        } else {
                            Logger.v("FlxMain",
                                    "VoiceActionActivity rating adding WTS to "
                                            + m.getId());
                            final String toast = getString(
                                    R.string.voice_action_activity_processing_wts,
                                    m.getTitle());
                            Toast.makeText(VoiceActionActivity.this, toast,
                                    Toast.LENGTH_LONG).show();
                            final SelfNewReview quickRating = new SelfNewReview(m.getId());
                            // a star value of 5.5 marks "want to see"
                            quickRating.stars = 5.5;
                            mTracker.setOrigin("voice");
                            // Passing quickRating.stars keeps the posted value and the tracked
                            // value identical.
                            ProfileDao.postReview(quickRating.stars, m.getId(),
                                    ApiBuilder.RatingSourceCode.APW);
                            mMovieTracker.onMovieQuickRate(m,
                                    "WTSReward", quickRating, VoiceActionActivity.this);
                            startDeeplink("elrorix://movie?id=" + m.getId());
                            finish();
                        }
                        return true;
                    }
                }));
            }
        }
    }

    /**
     * Stores the callback, then runs the search on the shared thread pool and dispatches by result
     * count. Zero results or a DaoException go to mEmptyHandler, one result goes to
     * mDoAfterAction, and several go to mMovieSelector. Every message is handled on the main
     * thread.
     */
    private void lookupMovie(String movie, Handler doAfter) {
        mDoAfterAction = doAfter;
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... movie) {
                try {
                    ArrayList<Movie> movies = new ArrayList<Movie>();
                    components().apis().movie().searchMovies(movie[0], movies, true);
                    if (movies.size() == 0) {
                        Logger.w("FlxMain", "VoiceActionActivity.lookupMovie found no movies");
                        // mEmptyHandler shows a toast and finishes; doAfter is never called for an
                        // empty result.
                        mEmptyHandler.sendMessage(mEmptyHandler.obtainMessage(0,
                                movie[0]));
                    } else if (movies.size() == 1) {
                        Logger.v("FlxMain", "VoiceActionActivity.lookupMovie found one movie");
                        mDoAfterAction.sendMessage(mDoAfterAction.obtainMessage(0,
                                movies.get(0)));
                    } else {
                        Logger.v("FlxMain", "VoiceActionActivity.lookupMovie found multiple movies");
                        mMovieSelector.sendMessage(mMovieSelector.obtainMessage(
                                0, movies));
                    }
                } catch (DaoException e) {
                    Logger.e("FlxMain", "VoiceActionActivity.lookupMovie search failed",
                            e);
                    // what = 1 lets mEmptyHandler show the search-error text instead of the
                    // no-results text.
                    mEmptyHandler.sendMessage(mEmptyHandler.obtainMessage(1,
                            movie[0]));
                }
                return null;
            }
        };
        // THREAD_POOL_EXECUTOR lets this search run alongside other tasks instead of waiting on
        // the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{movie});
    }

    /**
     * Builds a chooser dialog from the list of matches. Tapping a row forwards that Movie to
     * mDoAfterAction, and cancelling the dialog finishes the activity. A null list leaves the
     * message unhandled and shows nothing.
     */
    private Handler mMovieSelector = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            boolean isHandled = false;
            final List<Movie> movieChoices = (List<Movie>) msg.obj;
            if (movieChoices != null) {
                // Resource id 0 is never inflated because getView is overridden and builds each
                // row itself.
                ArrayAdapter<Movie> choiceAdapter = new ArrayAdapter<Movie>(
                        VoiceActionActivity.this, 0, movieChoices) {
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        Movie m = this.getItem(position);
                        // Each row is a fresh LviMovie whose details and trailer click handlers
                        // are cleared before its view is built.
                        LviMovie lvim = new LviMovie(m);
                        lvim.mDetailsClick = null;
                        lvim.mTrailerClick = null;
                        return lvim.getView(position, convertView, parent,
                                VoiceActionActivity.this, new Handler());
                    }
                };
                new AlertDialog.Builder(VoiceActionActivity.this)
                        .setTitle(R.string.more_than_one_movie)
                        .setAdapter(choiceAdapter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                    		DialogInterface dialog,
                                            int which) {
                                        // which is the tapped row's position, so it indexes the
                                        // same list the adapter shows.
                                        Movie m = movieChoices.get(which);
                                        mDoAfterAction.sendMessage(mDoAfterAction
                                                .obtainMessage(0, m));
                                        dialog.dismiss();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
                isHandled = true;
            }
            return isHandled;
        }
    });

    private Handler mEmptyHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            String toast;
            // what == 1 signals a failed search, 0 an empty result
            if (msg.what == 1) {
                // Both branches toast and then finish, so the activity always closes after an
                // empty or failed search.
                toast = getResources().getString(R.string.voice_search_error);
            } else {
                toast = getResources().getString(R.string.voice_no_results,
                        (String) msg.obj);
            }
            Toast.makeText(VoiceActionActivity.this, toast, Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnIntent) {
        // Only request code 1 is started here. Any result that is not RESULT_OK, including the
        // user backing out of login, shows the login-failed toast and closes the activity.
        if (requestCode > 0 && resultCode == Activity.RESULT_OK) {
            Logger.v("FlxMain",
                    "VoiceActionActivity.onActivityResult successful login, restarting");
            processIntent();
        } else {
            Logger.v("FlxMain",
                    "VoiceActionActivity.onActivityResult did not log in, aborting");
            Toast.makeText(VoiceActionActivity.this, R.string.starting_elrorix_login_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Deep links go through BootstrapActivity with the URI as intent data and the origin
     * overridden to "voice".
     */
    private void startDeeplink(String url) {
        Intent i = new Intent(this, BootstrapActivity.class);
        i.setData(Uri.parse(url));
        i.putExtra("bootstrap_origin_override", "voice");
        startActivity(i);
    }

    /**
     * Returns -1 unless group 1 matched, so a bare half such as "half" gives -1. Otherwise it
     * returns the whole number plus 0.5 when group 2 is non-empty: "two and a half" gives 2.5,
     * "four point five" gives 4.5, and "3" gives 3.0.
     */
    private double parseStarsString(String starStr) {
        double val = -1;
        Matcher m = starMatch.matcher(starStr);
        if (m.matches() && m.groupCount() >= 1 && m.group(1) != null) {
            boolean isHalf = false;
            if (m.group(2) != null && !m.group(2).isEmpty()) {
                isHalf = true;
            }
            String firstInt = m.group(1).toLowerCase();
            // Digits parse directly; number words throw NumberFormatException and are looked up in
            // starIntMatch instead.
            try {
                val = Double.parseDouble(firstInt);
            } catch (NumberFormatException nfe) {
                if (starIntMatch.containsKey(firstInt)) {
                    val = starIntMatch.get(firstInt);
                }
            }
            // The half is added only after a whole number was resolved, so the -1 sentinel never
            // becomes -0.5.
            if (val > -1 && isHalf) {
                val += 0.5;
            }
            Logger.v("FlxMain",
                    "VoiceActionActivity.parseStarsString got value of " + val
                            + " for string '" + starStr + "'");
        }
        return val;
    }
}
