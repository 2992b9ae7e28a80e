/*
 * Shows a list of actors under two tabs, top this week and random, each backed by its own cached
 * list. Resuming the page or tapping a tab records a tracking event and schedules a load task on
 * the page timer. The task fetches into the selected tab's list only when that list is empty. It
 * then rebuilds the shared row holder as one ad row followed by one row per actor, and signals the
 * update handler. Fetch failures are retried after a second until a retry limit is hit, then
 * reported through the dialog handler. The selected tab id is kept across instance-state saves.
 */
package net.elrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubNavBar;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviActor;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.model.Actor;

public class TopActorsPage extends LviActivity {
    /**
     * Number of actors requested from the DAO for either tab.
     */
    private static final int LIMIT_ACTORS = 25;
    /**
     * View id of the selected sub-nav button; it decides both the tracking path and which list is
     * loaded.
     */
    private int mNavSelect;
    private SubNavBar navBar;
    /**
     * Volatile because the load task reads these fields on the timer thread while onPause replaces
     * them on the main thread.
     */
    private volatile ArrayList<Actor> mTopThisWeek = new ArrayList<Actor>();
    private volatile ArrayList<Actor> mRandom = new ArrayList<Actor>();
    /**
     * Actor rows carry their Actor as the view tag; a click on a view with no tag does nothing.
     */
    private View.OnClickListener mActorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("TOP_ACTOR", null,
                    TopActorsPage.this, ActorPage.class);
            if (v.getTag() != null) {
                Actor actor = (Actor) v.getTag();
                // ActorPage receives the actor's id and name under these extra keys.
                intent.putExtra("ACTOR_ID", actor.id);
                intent.putExtra("ACTOR_NAME", actor.name);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        createActionBar();
        setActionBarTitle(R.string.top_actors);
        mListView.setOnItemClickListener(getMovieItemClickListener());

        LinearLayout mNavbarHolder = (LinearLayout) findViewById(R.id.lvi_subnav);
        navBar = new SubNavBar(this);
        navBar.load(mNavListener, R.string.Top_This_Week, R.string.label_random);
        navBar.setSelectedButton(R.id.subnavbar_button1);
        // Index 0 puts the bar ahead of the holder's other children.
        mNavbarHolder.addView(navBar, 0);
        // Matches the button selected just above, so the first load is for the top-this-week tab.
        mNavSelect = R.id.subnavbar_button1;
        mStickyTopAd.setSlot("TopActorsStickyTop");
        mStickyBottomAd.setPlacement("TopActorsStickyBottom");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onRestoreInstanceState, so a restored tab selection is what gets tracked and
        // loaded here.
        trackHelper();
        navBar.setSelectedButton(mNavSelect);
        // The lists were emptied in onPause, so this load fetches fresh data after a 100 ms delay.
        ScheduleLoadItemsTask(mNavSelect, 100L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replacing both lists with empty ones makes the next load task fetch again, since it only
        // fetches into an empty list.
        mTopThisWeek = new ArrayList<Actor>();
        mRandom = new ArrayList<Actor>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d("FlxMain", "TopActorsPage.onSaveInstanceState()");
        outState.putInt("LISTSTATE_NAV", mNavSelect);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d("FlxMain",
                "TopActorsPage.onRestoreInstanceState()");
        mNavSelect = savedInstanceState.getInt("LISTSTATE_NAV");
    }

    private View.OnClickListener mNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switching tabs does not clear the lists, so going back to a tab already loaded since
            // the last resume reuses its cached actors.
            mNavSelect = view.getId();
            trackHelper();
            mListView.setOnItemClickListener(getMovieItemClickListener());
            ScheduleLoadItemsTask(mNavSelect, 100L);
        }
    };

    private void trackHelper() {
        // An id matching neither button sends no event.
        switch (mNavSelect) {
        case R.id.subnavbar_button1:
            Trackers.instance().track("/actor/top", "Top Actors Page for TopThisWeek");
            break;
        case R.id.subnavbar_button2:
            Trackers.instance().track("/actor/random", "Top Actors Page for Random");
            break;
        }
    }

    /**
     * Synchronized on the activity, and the retry path calls it again from the timer thread.
     * Throbber message 1 is sent here and message 0 in the task's finally block.
     */
    private synchronized void ScheduleLoadItemsTask(final int navSelection,
            long delay) {
        throbberHandler.sendEmptyMessage(1);
        TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    switch (navSelection) {
                    case R.id.subnavbar_button1:
                        // The list is passed to the DAO as the destination; a list filled earlier
                        // is reused until onPause replaces it.
                        if (mTopThisWeek.isEmpty()) {
                            ActorDao.getTopActors("popular", LIMIT_ACTORS, mTopThisWeek);
                        }
                        setTopThisWeekLviList();
                        break;
                    case R.id.subnavbar_button2:
                        if (mRandom.isEmpty()) {
                            ActorDao.getTopActors("random", LIMIT_ACTORS, mRandom);
                        }
                        setRandomLviList();
                        break;
                    }
                    // Sent after the holder is rebuilt, whether or not a fetch happened.
                    mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.w("FlxMain",
                            "TopActorsPage.ScheduleLoadItemsTask.run() mRetryCount:"
                                    + mRetryCount);
                    de.printStackTrace();
                    // Trace: the first failure makes the count 1 and retries after 1000 ms, and
                    // the second makes it 2 and retries again. The third makes it 3, so the count
                    // is reset and dialog message 2 is sent instead.
                    mRetryCount++;
                    if (mRetryCount < 3) {
                        ScheduleLoadItemsTask(navSelection,
                                1000L);
                        // The finally block still runs after this return.
                        return;
                    }

                    mRetryCount = 0;
                    mShowDialogHandler.sendEmptyMessage(2);
                } finally {
                    throbberHandler.sendEmptyMessage(0);
                }
            }
        };
        // Nothing is scheduled while the timer is null.
        if (mPageTimer != null) {
            mPageTimer.schedule(loadMoviesTask, delay);
        }
    }

    private void setTopThisWeekLviList() {
        // Clearing the holder and making a new ad means it always starts with one ad row, so actor
        // rows begin at position 1.
        mDataHolder.clear();
        destroyExistingLviAd();

        lviAd = new LviAd();
        lviAd.mAdSlot = "TopActors";
        mDataHolder.add(lviAd);

        for (Actor actor : mTopThisWeek) {
            LviActor lviActor = new LviActor(actor);
            lviActor.mActor = actor;
            // Every actor row shares the one listener, which opens ActorPage for the actor in the
            // clicked view's tag.
            lviActor.mActorClick = mActorListener;
            mDataHolder.add(lviActor);
        }
    }

    private void setRandomLviList() {
        // Same layout as setTopThisWeekLviList, built from the random list.
        mDataHolder.clear();
        destroyExistingLviAd();

        lviAd = new LviAd();
        lviAd.mAdSlot = "TopActors";
        mDataHolder.add(lviAd);

        for (Actor actor : mRandom) {
            LviActor lviActor = new LviActor(actor);
            lviActor.mActor = actor;
            lviActor.mActorClick = mActorListener;
            mDataHolder.add(lviActor);
        }
    }

}
