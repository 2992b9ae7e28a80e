/*
 * Runs a movie or actor search page. The user types a query and picks a search type in a
 * two-button sub-navigation bar, and results are fetched on a timer thread and turned into list
 * items. Results are cached in static lists shared by every instance, and the selected type is
 * static too, so a new instance of the page starts with the last type and its cached results.
 * Submitting a query clears the cache for the current type and schedules a load task. That task
 * searches only when the cache is empty and a query is pending, then builds the list items,
 * notifies the update handler and hides the throbber. Data-layer failures are retried after a
 * second, and a dialog is shown once the retry counter reaches three.
 */
package net.elrorix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.Menu;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.DoorBack;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubNavBar;
import com.elrorix.android.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.lvi.LviActor;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;

public class SearchPage extends LviActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    
    /**
     * These are the two values of sSearchType. Any other value makes the load task do nothing
     * except notify the update handler.
     */
    private static final int MOVIE_SEARCH = 0;
    private static final int ACTOR_SEARCH = 1;
    /**
     * This is static, so the chosen tab survives the activity being recreated and is shared by
     * every SearchPage instance.
     */
    private static int sSearchType;
    /**
     * These are result caches shared by all instances, and each is guarded by synchronizing on the
     * list itself. An empty list tells the load task that a fetch is needed.
     */
    private static final ArrayList<Movie> sMovieResults = new ArrayList<Movie>();
    private static final ArrayList<Actor> sActorResults = new ArrayList<Actor>();
    /**
     * Set by onEditorAction. The list builders reset it to null after showing a load's results, so
     * a later reload reuses the cache instead of searching again.
     */
    private String mQueryString;
    private SubNavBar navBar;
    private EditText searchField;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createActionBar();
        setActionBarTitle(R.string.Search);
        mListView.setOnItemClickListener(getMovieItemClickListener());
        // LVI Sticky Top/Bottom
        mStickyTopAd.setSlot("SearchResultsStickyTop");
        mStickyBottomAd.setPlacement("SearchResultsStickyBottom");
        
        LinearLayout mNavbarHolder = (LinearLayout) findViewById(R.id.lvi_subnav);
        
        // NavBar
        navBar = new SubNavBar(this);
        navBar.load(searchTypeListener, R.string.searchpage_movie, R.string.searchpage_actor);
        navBar.setSelectedButton(R.id.subnavbar_button1);
        // Inserting the bar at index 0 keeps it above the search panel, which is appended at the
        // end below.
        mNavbarHolder.addView(navBar, 0);
        
        // Add Search Field
        RelativeLayout searchLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.lvi_searchpanel, null);
        searchField = (EditText) searchLayout.findViewById(R.id.search_query);
        searchField.setOnEditorActionListener(this);
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard();
                }
            }
        });
        // The focus listener is already attached, so if this call moves focus it asks the window
        // to show the soft keyboard.
        searchField.requestFocus();
        updateSearchFieldHint();
        ImageButton button = (ImageButton) searchLayout.findViewById(R.id.search_button);
        // The field is kept in the button's tag, so onClick can reach it through the clicked view
        // alone.
        button.setTag(searchField);
        button.setOnClickListener(this);
        mNavbarHolder.addView(searchLayout);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The bar is synced with the static search type, which may have been set by an earlier
        // instance; onCreate always selects the first button.
        shadeNavButtons();
        
        if (WidgetProvider.isOriginatedFromWidget(getIntent())) {
            Trackers.instance().trackEvent("/search", "Search", "WidgetEntrance", "Search");
        }
        
        // Loading is scheduled on the page timer rather than run here, so onResume returns before
        // any search starts.
        ScheduleLoadItemsTask(100);        
    }
    
    /**
     * Builds a one-shot task and hands it to mPageTimer; when mPageTimer is null, nothing runs.
     * The synchronized modifier serializes scheduling calls from the UI thread and from a retrying
     * task, but the task body runs on the timer thread without this lock.
     */
    private synchronized void ScheduleLoadItemsTask(long delay) {
        // track the this resume count.
        final int currResumeCtr = TopLevelDecorator.getResumeCtr();        
        final TimerTask loadMoviesTask = new TimerTask() {
            public void run() {
                try {
                    switch (sSearchType) {
                        case MOVIE_SEARCH: {
                                // The query is read into a local once, because the UI thread can
                                // replace mQueryString while the search is running.
                                final String movieQuery = mQueryString;
                                // A fetch happens only when the cache is empty and a query is
                                // pending. For example, a resume with cached results and a null
                                // query goes straight to tracking and building the list.
                                if (sMovieResults.isEmpty() && movieQuery != null) {                                
                                    // Message 1 is sent to the throbber handler here; the finally
                                    // block always sends the matching message 0.
                                    throbberHandler.sendEmptyMessage(1);
                                    final ArrayList<Movie> movieResults = new ArrayList<Movie>();
                                    // The search fills a local list rather than the shared cache,
                                    // so the cache is only touched under its lock below.
                                    components().apis().movie().searchMovies(movieQuery, movieResults, false);
                                    synchronized (sMovieResults) {
                                        // Example: the user submits "alien" and then "heat" before
                                        // the first search returns. Submitting "heat" cleared the
                                        // cache and changed mQueryString, so this "alien" task
                                        // finds a different query, or a non-empty cache, and
                                        // returns without storing anything. The finally block
                                        // still hides the throbber.
                                        if (movieQuery.equals(mQueryString) && sMovieResults.isEmpty()) {
                                            sMovieResults.addAll(movieResults);
                                        } else {
                                            // A newer query was submitted; its own task loads and shows it.
                                            return;
                                        }
                                    }
                                }
                                
                                // This check comes after the cache update, so fetched results are
                                // kept even when this task stops before building the list.
                                if (shouldSkipBackgroundTask(currResumeCtr)) {
                                    return;
                                }
                                
                                if (!sMovieResults.isEmpty()) {
                                    Trackers.instance().track("/search/movie/results", "Search Movie - " + ((mQueryString != null)? mQueryString : "Results"));
                                } else {
                                    Trackers.instance().track("/search", "Search");
                                }
                                setMovieLviList();
                        }
                            break;
                        case ACTOR_SEARCH:
                            final String actorQuery = mQueryString;
                            if (sActorResults.isEmpty() && actorQuery != null) {
                                throbberHandler.sendEmptyMessage(1);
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
                            
                            if (shouldSkipBackgroundTask(currResumeCtr)) {
                                return;
                            }
                            
                            if (!sActorResults.isEmpty()) {
                                Trackers.instance().track("/search/actor/results", "Search Actor - " + ((mQueryString != null)? mQueryString : "Results"));
                            } else {
                                Trackers.instance().track("/search", "Search");
                            }
                            setActorResultsLviList();
                            break;
                        default:
                            break;
                    }
                    // The early returns above skip this notification; the default branch still
                    // reaches it.
                    mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.w("FlxMain", "SearchPage.ScheduleLoadItemsTask.run() mRetryCount:" + mRetryCount);
                    de.printStackTrace();
                    // Worked case: the first failure sets the counter to 1 and reschedules after
                    // 1000 ms, and the second sets it to 2 and does the same. The third resets it
                    // to 0 and sends message 2 to the dialog handler. Success never resets the
                    // counter, so failures from separate loads add up.
                    mRetryCount++;
                    // retry a few times, then show error dialog
                    if (mRetryCount < 3) {
                        ScheduleLoadItemsTask(1000);
                        // Returning here still runs the finally block, so the throbber is hidden
                        // before the retry task shows it again.
                        return;
                    } else {
                        mRetryCount = 0;
                        mShowDialogHandler.sendEmptyMessage(2);
                    }
                } finally {
                    // should hide throbber
                    throbberHandler.sendEmptyMessage(0);
                }
            }
        };
        Logger.d("FlxMain", "SearchPage.ScheduleLoadItemsTask() loading item");
        if (mPageTimer != null) {
            mPageTimer.schedule(loadMoviesTask, delay);
        }
    }
    
    private void setMovieLviList() {
        Logger.d("FlxMain", "SearchPage.setSearchLviList ");
        // The list is rebuilt from scratch, with the ad item always first.
        mDataHolder.clear();
        addAd();
        
        final List<Movie> sMovieResultsCopy;
        synchronized (sMovieResults) {
            // A copy is taken under the lock, so the loop below cannot collide with a clear or
            // addAll from another thread.
            sMovieResultsCopy = ListHelper.clone(sMovieResults);
        }
        
        if (sMovieResultsCopy.size() > 0) {
            for (Movie movie : sMovieResultsCopy) {
                LviMovie lviMovie = new LviMovie();
                lviMovie.mMovie = movie;
                lviMovie.mTrailerClick = getTrailerOnClickListener();
                mDataHolder.add(lviMovie);
            }
            // The footer is added only after a non-empty result set.
            mDataHolder.add(new LviFooter());
        }
        else if (mQueryString != null) {
            addNoResults();
        }
        // Clearing the query marks it as consumed, so the next load reuses the cache instead of
        // searching again.
        mQueryString = null;
    }
    
    private void setActorResultsLviList() {
        Logger.d("FlxMain", "SearchPage.setActorResultsLviList ");
        
        mDataHolder.clear();
        addAd();
        final List<Actor> sActorResultsCopy;
        synchronized (sActorResults) {
            sActorResultsCopy = ListHelper.clone(sActorResults);
        }
        
        // Unlike the movie list, the actor list gets no footer after its rows.
        for (Actor actor : sActorResultsCopy) {
            LviActor lviActor = new LviActor(actor);
            lviActor.mActor = actor;
            lviActor.mActorClick = actorClickListener;
            mDataHolder.add(lviActor);
        }
        // As with movies, the "no results" panel is added only when a submitted query is still
        // pending.
        if (sActorResultsCopy.isEmpty() && mQueryString != null) {
            addNoResults();
        }
        mQueryString = null;
    }
    
    private void addAd() {
        // The previous ad item goes through destroyExistingLviAd before a new one replaces it in
        // lviAd.
        destroyExistingLviAd();
        lviAd = new LviAd();
        lviAd.mAdSlot = "SearchResults";
        mDataHolder.add(lviAd);
    }
    
    private void addNoResults() {
        LviMessagePanel lviMessagePanel = new LviMessagePanel();
        lviMessagePanel.mMessage = getResources().getString(R.string.searchpage_noresults);
        mDataHolder.add(lviMessagePanel);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                Logger.d("FlxMain", "SearchPage.onClick ok then");
                EditText editText = (EditText) v.getTag();
                // Simulates an Enter key-down on the field stored in the button's tag, so a tap
                // takes the same key path as pressing Enter in the field.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only key-down events are handled, so editor actions delivered with a null event are
        // ignored. Returning false leaves the event unconsumed.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.d("FlxMain", "SearchPage.onEditorAction ok (from action)");
            mQueryString = ((EditText) v).getText().toString();
            hideSoftKeyboard(v);
            // When DoorBack.isUnlock returns true for the typed text, the page finishes instead of
            // searching.
            if (DoorBack.isUnlock(mQueryString, this)) {
                finish();
            }
            else {
                // Only the current type's cache is emptied, which makes the scheduled task search
                // again. The other type keeps its earlier results.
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
                ScheduleLoadItemsTask(10);
            }
        }
        return false;
    }
    
    private View.OnClickListener searchTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.subnavbar_button1:
                    // Switching type clears neither cache. The reload shows the chosen type's
                    // cached results, and it searches only if a query is still pending and that
                    // cache is empty.
                    sSearchType = MOVIE_SEARCH;
                    break;
                case R.id.subnavbar_button2:
                    sSearchType = ACTOR_SEARCH;
                    break;
                default:
                    break;
            }
            
            updateSearchFieldHint();
            ScheduleLoadItemsTask(10);
        }
    };

    private View.OnClickListener actorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Actor actor = (Actor) v.getTag();
            // A row whose tag holds no actor does nothing when tapped.
            if (actor != null) {
                // The actor page is opened with the "TOP_ACTOR" action plus the actor's id and
                // name as extras.
                Intent intent = new Intent("TOP_ACTOR", null, SearchPage.this, ActorPage.class);
                intent.putExtra("ACTOR_ID", actor.id);
                intent.putExtra("ACTOR_NAME", actor.name);
                SearchPage.this.startActivity(intent);
            }
        }
    };
    
    private void showSoftKeyboard() {
        // This only sets the window's soft input state to visible; it does not call the input
        // method manager directly.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the token of the view that received the editor action.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    private void shadeNavButtons() {
        if (sSearchType == MOVIE_SEARCH) {
            navBar.setSelectedButton(R.id.subnavbar_button1);
        }
        else if (sSearchType == ACTOR_SEARCH) {
            navBar.setSelectedButton(R.id.subnavbar_button2);
        }
    }
    
    private void updateSearchFieldHint() {
        // Any type other than MOVIE_SEARCH gets the actor hint.
        searchField.setHint(getResourceString((sSearchType == MOVIE_SEARCH) ? R.string.searchpage_movie_hint : R.string.searchpage_actor_hint));
    }
    
    /**
     * Returns true without calling the superclass or adding items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
