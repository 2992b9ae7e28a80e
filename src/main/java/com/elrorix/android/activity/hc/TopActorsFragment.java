/*
 * Lists actors under two sub-navigation tabs: the top actors this week ("popular") and a random
 * set, with at most 25 each. The selected tab survives in the saved instance state. On resume and
 * on each tab tap, a TimerTask on Main's mPageTimer fetches that tab's list if it is empty,
 * rebuilds the inherited mDataHolder with LviActor items and signals mUpdateHandler. Failed
 * fetches are retried, and repeated failures raise Main's network error dialog. After the first
 * successful load, the first top actor is opened in an ActorFragment.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrorix.android.activity.phone.ActorFragment;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubNavBar;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.R;
import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviActor;
import net.elrorix.android.model.Actor;

@TargetApi(11)
public class TopActorsFragment extends LviFragment {
    /**
     * The maximum number of actors ActorDao is asked for in each list.
     */
    private static final int LIMIT_ACTORS = 25;

    private LinearLayout mNavbarHolder;
    private SubNavBar mNavbar;

    private int mNavSelect;
    /**
     * Per-tab caches that ActorDao fills in place. An empty list means the tab still needs
     * fetching.
     */
    private ArrayList<Actor> mTopThisWeek = new ArrayList<Actor>();
    private ArrayList<Actor> mRandom = new ArrayList<Actor>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView.setOnItemClickListener(getMovieItemClickListener());
        mNavbarHolder = (LinearLayout)view.findViewById(R.id.lvi_subnav);
        mNavbar = new SubNavBar(getActivity());
        mNavbar.load(mNavListener, R.string.Top_This_Week, R.string.label_random);
        // The first tab is highlighted at creation; onResume then re-selects whichever tab
        // mNavSelect holds.
        mNavbar.setSelectedButton(R.id.subnavbar_button1);
        mNavbarHolder.addView(mNavbar, 0);
        // Starts on the first tab unless a selection was saved under "LISTSTATE_NAV".
        mNavSelect = savedInstanceState != null
                ? savedInstanceState.getInt("LISTSTATE_NAV", R.id.subnavbar_button1)
                : R.id.subnavbar_button1;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage();
        mNavbar.setSelectedButton(mNavSelect);
        ScheduleLoadItemsTask(mNavSelect, 100);
    }

    @Override
    public void onPause() {
        // The loader fetches only into an empty list, so replacing both lists with empty ones here
        // forces a fresh fetch on the next resume. The random tab then gets a new set.
        super.onPause();
        mTopThisWeek = new ArrayList<Actor>();
        mRandom = new ArrayList<Actor>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d("FlxMain", "TopActorsPage.onSaveInstanceState()");
        outState.putInt("LISTSTATE_NAV", mNavSelect);
    }

    @Override
    public void trackPage() {
        switch (mNavSelect) {
        case R.id.subnavbar_button1:
            Trackers.instance().track("/actor/top", "Top Actors Page for TopThisWeek");
            break;
        case R.id.subnavbar_button2:
            Trackers.instance().track("/actor/random", "Top Actors Page for Random");
            break;
        default:
            break;
        }
    }

    /**
     * Synchronized because tab taps call it on the UI thread while failed tasks call it from the
     * timer thread. Message 1 to mShowDialogHandler is balanced by message 1 to
     * mRemoveDialogHandler, sent on success and on the final failure.
     */
    private synchronized void ScheduleLoadItemsTask(final int navSelection, long delay) {
        Logger.d("FlxMain", "TopActors.PageScheduleLoadItemsTask(...)");
        Main activity = (Main)getActivity();
        if (activity == null) {
            return;
        }
        activity.mShowDialogHandler.sendEmptyMessage(1);
        TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                Main main = (Main)getActivity();
                if (main == null || isRemoving()) {
                    return;
                }
                try {
                    // A selection that matches neither button skips fetching and rebuilding, but
                    // still sends the update message.
                    switch (navSelection) {
                        case R.id.subnavbar_button1:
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
                    // The list view is refreshed through a handler, because this code runs on the
                    // timer thread.
                    mUpdateHandler.sendEmptyMessage(0);
                    mRetryCount = 0;
                    if (main != null) {
                        main.mRemoveDialogHandler.sendEmptyMessage(1);
                    }
                    // The flag is inherited, so the automatic opening of an actor happens only on
                    // the first success while it is false.
                    if (!isInitialContentLoaded) {
                        isInitialContentLoaded = true;
                        initialContentLoadingHandler.sendEmptyMessage(0);
                    }
                } catch (DaoException de) {
                    Logger.w("FlxMain","TopActorsPage.ScheduleLoadItemsTask.run() mRetryCount:" + mRetryCount);
                    de.printStackTrace();
                    // Trace, with the counter starting at 0: failures one and two retry after 1000
                    // ms, and the third resets the counter and shows the error dialog (message 2).
                    // That is at most three attempts.
                    mRetryCount++;
                    if (mRetryCount < 3) {
                        ScheduleLoadItemsTask(navSelection, 1000);
                    } else {
                        // Give up after repeated failures and show the network error dialog
                        mRetryCount = 0;
                        if (main != null) {
                            main.mRemoveDialogHandler.sendEmptyMessage(1);
                            main.mShowDialogHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        };
        if (activity.mPageTimer != null) {
            activity.mPageTimer.schedule(loadMoviesTask, delay);
        }
    }

    private Handler initialContentLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Main main = (Main)getActivity();
            // If the first load was the Random tab, mTopThisWeek is still empty and nothing is
            // opened.
            if (main == null || isRemoving() || mTopThisWeek.isEmpty()) {
                return;
            }
            // The intent only carries the actor id and name to Main.startFragment, which opens
            // ActorFragment.
            Intent intent = new Intent("TOP_ACTOR", null, main, ActorFragment.class);
            Actor actor = mTopThisWeek.get(0);
            intent.putExtra("ACTOR_ID", actor.id);
            intent.putExtra("ACTOR_NAME", actor.name);
            main.startFragment(intent, ActorFragment.class);
        }
    };

    private View.OnClickListener mNavListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.subnavbar_button1:
                mNavSelect = R.id.subnavbar_button1;
                break;
            case R.id.subnavbar_button2:
                mNavSelect = R.id.subnavbar_button2;
                break;
            }
            trackPage();
            // The item click listener is fetched again on every tab change before the reload
            // starts.
            mListView.setOnItemClickListener(getMovieItemClickListener());
            ScheduleLoadItemsTask(mNavSelect, 100);
        }
    };

    private void setTopThisWeekLviList() {
        Main main = (Main)getActivity();
        if (main == null || isRemoving()) {
            return;
        }
        // The holder is rebuilt from scratch, and positionId records each actor's 0-based rank in
        // list order (0 to 24 at most).
        mDataHolder.clear();
        int i = 0;
        for (Actor actor : mTopThisWeek) {
            actor.positionId = i++;
            LviActor lviActor = new LviActor(actor);
            lviActor.mActor = actor;
            lviActor.mActorClick = getActorClickListener();
            mDataHolder.add(lviActor);
        }
    }

    private void setRandomLviList() {
        Main main = (Main)getActivity();
        if (main == null || isRemoving()) {
            return;
        }
        mDataHolder.clear();
        int i = 0;
        for (Actor actor : mRandom) {
            actor.positionId = i++;
            LviActor lviActor = new LviActor(actor);
            lviActor.mActor = actor;
            lviActor.mActorClick = getActorClickListener();
            mDataHolder.add(lviActor);
        }
    }

    public static int getFlixFragId(){
        return 9;
    }
}
