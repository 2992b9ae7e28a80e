/*
 * Runs movie or actor searches for a query typed into a list row and shows the results as list
 * rows. Submitting a query clears the cached results for the current search type and schedules a
 * task on the activity's page timer. The task runs the search, stores the results in a static list
 * shared by all instances, rebuilds mDataHolder and posts to mUpdateHandler so the main thread
 * refreshes the list. The search type is also static, and the subnav buttons switch it and reload.
 * After the first load following a query, a handler opens the details of the first result.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.activity.phone.ActorFragment;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.DoorBack;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubNavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.R;
import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviActor;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviSearchPanel;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;

@TargetApi(11)
public class SearchFragment extends LviFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private static final int MOVIE_SEARCH = 0;
    private static final int ACTOR_SEARCH = 1;
    /**
     * Static, so the chosen type outlives a recreated fragment; it is set on the main thread and
     * read by the timer task.
     */
    private static int sSearchType;
    /**
     * The last submitted query, or null when no search is pending; both list builders reset it to
     * null after each rebuild, so a later rebuild neither searches again nor shows the no-results
     * message.
     */
    private String mQueryString;
    /**
     * Empty means "not searched yet": the task searches only while the cache is empty, so resuming
     * or switching back to a type reuses its cached results; writes and copies lock on the list
     * itself.
     */
    private final static ArrayList<Movie> sMovieResults = new ArrayList<Movie>();
    private final static ArrayList<Actor> sActorResults = new ArrayList<Actor>();
    private SubNavBar mNavbar;
    private LinearLayout mNavbarHolder;

    public static SearchFragment newInstance(final Bundle bundle) {
        final SearchFragment af = new SearchFragment();
        af.setArguments(bundle);
        return af;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Item clicks on the list go to the movie listener; actor rows carry their own
        // mActorClick.
        mListView.setOnItemClickListener(getMovieItemClickListener());

        // inflate the navbar
        mNavbarHolder = (LinearLayout) view.findViewById(R.id.lvi_subnav);
        mNavbar = new SubNavBar(getActivity());
        // Button 1 stands for movie and button 2 for actor, matching the ids searchTypeListener
        // switches on.
        mNavbar.load(this.searchTypeListener, R.string.searchpage_movie, R.string.searchpage_actor);
        mNavbar.setSelectedButton(R.id.subnavbar_button1);
        mNavbarHolder.addView(mNavbar, 0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set the correct navbar selected button based on the selected segment
        shadeNavButtons();

        // With a null query and an empty cache the task skips the search and only rebuilds the
        // panel rows.
        ScheduleLoadItemsTask(100);
    }

    /**
     * Schedules a new <code>TimerTask</code> that runs the movie or actor search for the current query
     * (if needed) and rebuilds the list from the results.
     */
    private synchronized void ScheduleLoadItemsTask(long delay) {
        final TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                final Main main = (Main) getActivity();
                // If the activity is gone or the fragment is being removed there is nothing to
                // update.
                if (main == null || isRemoving()) { // if there's no more
                    // mainActivity return
                    return; // immediately
                }
                try {
                    switch (sSearchType) {
                        case MOVIE_SEARCH:
                            // Snapshot the query, because the main thread may replace mQueryString
                            // while the search runs; the snapshot is compared again below.
                            final String movieQuery = mQueryString;
                            if (sMovieResults.isEmpty() && movieQuery != null) {
                                // Message 1 pairs with the dismissal in the finally block, which
                                // removes main.mLoadingDialog once it is showing.
                                main.mShowDialogHandler.sendEmptyMessage(1);
                                final ArrayList<Movie> movieResults = new ArrayList<Movie>();
                                // Results go into a local list first, so the shared cache is never
                                // seen half filled.
                                components().apis().movie().searchMovies(movieQuery, movieResults, false);
                                synchronized (sMovieResults) {
                                    // The results are kept only if the query is still current and
                                    // no other task has filled the cache. For example, if "a" is
                                    // submitted and then "b", the task for "a" finds mQueryString
                                    // is "b" and drops its results; the finally block still runs
                                    // on this return.
                                    if (movieQuery.equals(mQueryString) && sMovieResults.isEmpty()) {
                                        sMovieResults.addAll(movieResults);
                                    } else {
                                        // A newer query was submitted; its own task loads and shows it.
                                        return;
                                    }
                                }
                            }
                            if (!sMovieResults.isEmpty()) {
                                // mQueryString is null here unless a query was just submitted, in
                                // which case the label falls back to "Results".
                                Trackers.instance().track("/search/movie/results",
                                        "Search Movie - " + ((mQueryString != null) ? mQueryString : "Results"));
                            } else {
                                Trackers.instance().track("/search", "Search");
                            }
                            // Builds the rows on this timer thread and resets mQueryString.
                            setMovieLviList();
                            break;
                        case ACTOR_SEARCH:
                            final String actorQuery = mQueryString;
                            if (sActorResults.isEmpty() && actorQuery != null) {
                                main.mShowDialogHandler.sendEmptyMessage(1);
                                final ArrayList<Actor> actorResults = new ArrayList<Actor>();
                                ActorDao.searchActors(actorQuery, actorResults, false);
                                synchronized (sActorResults) {
                                    if (actorQuery.equals(mQueryString) && sActorResults.isEmpty()) {
                                        sActorResults.addAll(actorResults);
                                    } else {
                                        // A newer query was submitted; its own task loads and shows it.
                                        return;
                                    }
                                }
                            }
                            if (!sActorResults.isEmpty()) {
                                Trackers.instance().track("/search/actor/results",
                                        "Search Actor - " + ((mQueryString != null) ? mQueryString : "Results"));
                            } else {
                                Trackers.instance().track("/search", "Search");
                            }
                            setActorResultsLviList();
                            break;
                    }
                    // tell the main thread to update the LVI
                    mUpdateHandler.sendEmptyMessage(0);
                    // onEditorAction clears this flag for each new query, so the first-result
                    // handler fires once per query.
                    if (!isInitialContentLoaded) {
                        isInitialContentLoaded = true;
                        // tell the main thread that the initial content is loaded
                        initialContentLoadingHandler.sendEmptyMessage(0);
                    }
                } catch (DaoException de) {
                    Logger.w("FlxMain", "SearchPage.ScheduleLoadItemsTask.run() mRetryCount:" + mRetryCount);
                    de.printStackTrace();
                    mRetryCount++;
                    if (mRetryCount < 3) {
                        ScheduleLoadItemsTask(1000L);
                    } else {
                        // X number of retry failed so show alert
                        mRetryCount = 0;
                        if (main != null) {
                            main.mShowDialogHandler.sendEmptyMessage(2);
                        }
                    }
                } finally {
                    // Runs on every path inside the try, including the stale-result returns, so a
                    // loading dialog shown above is dismissed.
                    if (main != null && main.mLoadingDialog != null && main.mLoadingDialog.isShowing()) {
                        main.mRemoveDialogHandler.sendEmptyMessage(1);
                    }
                }
            }
        };

        Logger.d("FlxMain", "SearchPage.ScheduleLoadItemsTask() loading item");
        final Main activity = (Main) getActivity();
        // Without an activity or its timer the task is dropped and nothing loads.
        if (activity != null && activity.mPageTimer != null) {
            activity.mPageTimer.schedule(loadMoviesTask, delay);
        }
    }

    /**
     * Rows are built in this order: search panel, then one row per movie and a footer. With no
     * movies, a no-results row is added only when a query was just submitted.
     */
    private void setMovieLviList() {
        Logger.d("FlxMain", "SearchPage.setSearchLviList ");
        mDataHolder.clear();
        addAd();

        addSearchPanel();

        final List<Movie> sMovieResultsCopy;
        synchronized (sMovieResults) {
            // Iterate over a copy taken under the lock so that onEditorAction clearing the cache
            // cannot disturb the loop.
            sMovieResultsCopy = ListHelper.clone(sMovieResults);
        }
        if (sMovieResultsCopy.size() > 0) {
            for (final Movie movie : sMovieResultsCopy) {
                final LviMovie lviMovie = new LviMovie();
                lviMovie.mMovie = movie;
                lviMovie.mTrailerClick = getTrailerOnClickListener();
                mDataHolder.add(lviMovie);
            }
            final LviFooter footer = new LviFooter();
            mDataHolder.add(footer);
        } else {
            if (mQueryString != null) {
                addNoResults();
            }
        }
        // Always reset mQueryString to null
        mQueryString = null;
    }

    private void setActorResultsLviList() {
        Logger.d("FlxMain", "SearchPage.setActorResultsLviList ");
        mDataHolder.clear();
        addAd();

        addSearchPanel();

        final List<Actor> sActorResultsCopy;
        synchronized (sActorResults) {
            sActorResultsCopy = ListHelper.clone(sActorResults);
        }
        // Gives each actor a consecutive position id starting from the current time cut to an int;
        // three actors get t, t+1 and t+2. The first-result handler stores the first of these in
        // mLastListPosition.
        int id = (int) System.currentTimeMillis();
        for (final Actor actor : sActorResultsCopy) {
            actor.positionId = id;
            id++;
            final LviActor lviActor = new LviActor(actor);
            lviActor.mActor = actor;
            lviActor.mActorClick = getActorClickListener();
            mDataHolder.add(lviActor);
        }
        if (sActorResultsCopy.isEmpty() && mQueryString != null) {
            addNoResults();
        }

        // Always reset mQueryString to null
        mQueryString = null;
    }

    private void addAd() {
    }

    private void addSearchPanel() {
        final LviSearchPanel lviSearchPanel = new LviSearchPanel();
        // This fragment handles both the panel's editor action and its search button.
        lviSearchPanel.mOnEditorActionListener = this;
        lviSearchPanel.mOnClickListener = this;
        lviSearchPanel.mHint =
                ((Main) getActivity()).getResourceString((sSearchType == MOVIE_SEARCH) ? R.string.searchpage_movie_hint
                        : R.string.searchpage_actor_hint);
        mDataHolder.add(lviSearchPanel);
    }

    private void addNoResults() {
        final LviMessagePanel lviMessagePanel = new LviMessagePanel();
        lviMessagePanel.mMessage = ((Main) getActivity()).getResourceString(R.string.searchpage_noresults);
        mDataHolder.add(lviMessagePanel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                Logger.d("FlxMain", "SearchPage.onClick ok then");
                // Expects the search button's tag to be the panel's EditText.
                final EditText editText = (EditText) v.getTag();
                // this will eventually hand-off to onEditorAction()
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only key-down events start a search; a null event is ignored, and the Enter key's up
        // event does not search a second time.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.d("FlxMain", "SearchPage.onEditorAction ok (from action)");
            mQueryString = ((EditText) v).getText().toString();
            // When DoorBack.isUnlock returns true for the text, no search runs and the cache is
            // kept.
            if (!DoorBack.isUnlock(mQueryString, getActivity())) {
                // Clear cache only if we're conducting new search
                switch (sSearchType) {
                    case MOVIE_SEARCH:
                        synchronized (sMovieResults) {
                            sMovieResults.clear();
                        }
                        break;
                    case ACTOR_SEARCH:
                        synchronized (sActorResults) {
                            sActorResults.clear();
                        }
                        break;
                }
                // Re-arms the one-time opening of the first result for this query.
                isInitialContentLoaded = false;
                ScheduleLoadItemsTask(10);
            }
        }
        // Returning false leaves the editor's default handling in place.
        return false;
    }

    private void shadeNavButtons() {
        // Maps the static type back to its subnav button, since the view always starts with button
        // 1 selected.
        if (sSearchType == MOVIE_SEARCH) {
            mNavbar.setSelectedButton(R.id.subnavbar_button1);
        } else if (sSearchType == ACTOR_SEARCH) {
            mNavbar.setSelectedButton(R.id.subnavbar_button2);
        }
    }

    private View.OnClickListener searchTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.subnavbar_button1:
                    // Switching type does not clear either cache, so the other type's earlier
                    // results show without a new search.
                    sSearchType = MOVIE_SEARCH;
                    ScheduleLoadItemsTask(10);
                    break;
                case R.id.subnavbar_button2:
                    sSearchType = ACTOR_SEARCH;
                    ScheduleLoadItemsTask(10);
                    break;
            }
        }
    };

    /**
     * Opens the details of the first movie or actor result once the initial content has been loaded.
     */
    private Handler initialContentLoadingHandler = new Handler() {
        // Reads the first cached result without locking and ignores the message when the activity
        // is gone or the fragment is being removed.
        @Override
        public void handleMessage(Message msg) {
            final Main main = (Main) getActivity();
            if (main != null && !isRemoving()) {
                switch (sSearchType) {
                    case MOVIE_SEARCH:
                        if (!sMovieResults.isEmpty()) {
                            final Movie movie = sMovieResults.get(0);
                            Intent intent = new Intent("DETAILS", null, main,
                                    MovieDetailsFragment.class);
                            intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movie.getId());
                            main.startFragment(intent, MovieDetailsFragment.class);
                        }
                        break;
                    case ACTOR_SEARCH:
                        if (!sActorResults.isEmpty()) {
                            final Actor actor = sActorResults.get(0);
                            Intent intent = new Intent("TOP_ACTOR", null, main, ActorFragment.class);
                            intent.putExtra("ACTOR_ID", actor.id);
                            intent.putExtra("ACTOR_NAME", actor.name);
                            main.startFragment(intent, ActorFragment.class);
                            // Stores the actor's position id, assigned in setActorResultsLviList,
                            // as the last list position.
                            mLastListPosition = actor.positionId;
                        }
                        break;
                }
            }
        }
    };

    public static int getFlixFragId() {
        return 7;
    }

    @Override
    public void trackPage() {
        Trackers.instance().track("/search", "Search");
    }
}
