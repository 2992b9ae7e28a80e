/*
 * Shows four paged Netflix queues (index 0 instant, 1 disc, 2 saved, 3 at home) in one
 * drag-sortable list, with one backing list and adapter per queue. changeNavigation points
 * mNetflixQueueSelectedItemHashList and mAdapterSelected at a queue and schedules a load when that
 * queue is empty or flagged dirty in ElrorixApplication.sNetflixListIsDirty. A load fetches a page
 * on the ThreadHelper through getDvdQueue, then a runnable posted to postMovieChangeHandler
 * splices it into the list in front of the 'more' entry. Drops post the new position, and checked
 * rows feed an action mode whose delete removes rows at once and schedules the remote deletes.
 * Handlers switch the refresh indicator or throbber and show a network-failure dialog.
 */
package com.elrorix.android.activity.common;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elrorix.android.analytics.Tracker;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.view.TouchInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.NetflixDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixException;
import net.elrorix.android.model.NetflixQueue;
import net.elrorix.android.model.NetflixQueueItem;

import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * Serves as its own pull-to-refresh, action-mode, click and long-click listener, so every callback
 * shares the per-queue arrays indexed by mNavSelect.
 */
public class NetflixQueueFragment extends DialogFragment implements
    SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback,
    View.OnClickListener, View.OnLongClickListener {

  /**
   * Index of the queue on screen, used to index the per-queue arrays and the dirty flags; 1 (disc)
   * unless the "nav" argument says otherwise.
   */
  public int mNavSelect = 1;
  public LayoutInflater mLayoutInflater;
  /**
   * Position of the row whose detail screen was last opened from onClick; -1 until then.
   */
  public int mLastPosition = -1;

  /**
   * Checked rows keyed by the item's "id" property, each mapped to the row's own map; deleteItem
   * uses that map to find the row, and its size drives the action mode.
   */
  public HashMap<String, HashMap<String, Object>> mCheckedMap;
  private ActionMode mActionMode;

  private ListView mNetflixList;

  private SwipeRefreshLayout mSwipeRefreshLayout;

  /**
   * mAdapterSelected always refers to one of the four queue adapters; changeNavigation and the
   * load, drop and delete paths notify it.
   */
  NetflixQueueFragmentAdapter mInstantAdapter, mDiscAdapter, mSavedAdapter, mAtHomeAdapter, mAdapterSelected;


  /**
   * Always true here, so onCreateView installs the drag, drop and remove listeners on the list.
   */
  private boolean mEditMode = true;

  // Flag to indicate that we can refresh. Disabled while the user drags an item.
  private boolean mCanRefresh = true;

  /**
   * Not a list of its own: it points at one of the four queue lists, so removes and moves through
   * it change that queue's list.
   */
  private List<Map<String, Object>> mNetflixQueueSelectedItemHashList = null;
  private List<Map<String, Object>> mNetflixQueueDiscItemHashList = null;
  private List<Map<String, Object>> mNetflixQueueInstantItemHashList = null;
  private List<Map<String, Object>> mNetflixQueueSavedItemHashList = null;
  private List<Map<String, Object>> mNetflixQueueAtHomeItemHashList = null;

  /**
   * The 'more' entry of each queue, recorded by getDvdQueue on the first page. indexOf finds it by
   * map equality, i.e. the first entry with the same offset and type values.
   */
  private Map<String, Object> mMoreNetflixQueueInstantItemHash;
  private Map<String, Object> mMoreNetflixQueueDiscItemHash;
  private Map<String, Object> mMoreNetflixQueueSavedItemHash;
  private Map<String, Object> mMoreNetflixQueueAtHomeItemHash;
  private Map<String, Object> mLogoNetflixItemHash;

  /**
   * Per-queue paging state set by getDvdQueue: 1 empty queue, 2 more results remain, 3 all results
   * fetched, 4 NetflixException; 0 until a page has been fetched.
   */
  public int[] mMoreStateSelect = { 0, 0, 0, 0, 0 };
  /**
   * Offset of the next page to request for each queue: it rises by 25 for each page fetched and
   * drops by one for each row deleted.
   */
  private int[] mOffsetSelect = null;
  /**
   * Position of each queue's 'more' entry, where the next fetched page is inserted.
   */
  private int[] mMoreIndexSelect = null;

  private View throbber;

  private ThreadHelper mThreadHelper;

  /**
   * Passes the queue index under "nav", which onCreate reads back.
   */
  public static NetflixQueueFragment createInstance(int activeTab) {
    NetflixQueueFragment netflixQueueFragment = new NetflixQueueFragment();

    Bundle args = new Bundle();
    args.putInt("nav", activeTab);
    netflixQueueFragment.setArguments(args);

    return netflixQueueFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Needed before any of the Schedule methods, which all post work through it.
    mThreadHelper = DiWrap.elrorixComponent(this).threadHelper();

    // Without arguments the disc queue (1) is shown.
    mNavSelect = getArguments() != null ? getArguments().getInt("nav") : 1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    mLayoutInflater = inflater;
    View view = mLayoutInflater.inflate(2130903193, null);

    // The layout may lack a refresh layout; every use checks for null, and throbberHandler then
    // toggles the throbber instead.
    mSwipeRefreshLayout = (SwipeRefreshLayout) view
        .findViewById(2131690156);
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setOnRefreshListener(this);
      mSwipeRefreshLayout.setColorSchemeResources(2131623969,
          2131623970);
    }

    throbber = view.findViewById(2131689639);

    mCheckedMap = new HashMap<String, HashMap<String, Object>>();

    mNetflixList = (ListView) view.findViewById(2131690155);
    mNetflixList.setOnCreateContextMenuListener(this);

    // The cast requires the list view in the layout to be a TouchInterceptor.
    if (mEditMode) {
      ((TouchInterceptor) mNetflixList).setDragListener(mDragListener);
      ((TouchInterceptor) mNetflixList).setDropListener(mDropListener);
      ((TouchInterceptor) mNetflixList).setRemoveListener(mRemoveListener);
      mNetflixList.setCacheColorHint(0);
    }

    mNetflixList.setDivider(getResources().getDrawable(
        2130837724));
    mNetflixList.setDividerHeight(getResources().getDimensionPixelOffset(
        2131493023));
    mNetflixList.setBackgroundResource(2131624088);
    mNetflixList.setCacheColorHint(getResources().getColor(2131624088));

    if (mSwipeRefreshLayout != null) {
      // The scroll listener only gates pull-to-refresh, so it is needed only when a refresh layout
      // exists.
      mNetflixList.setOnScrollListener(new ListSwipeListener());
    }

    // New int arrays are already zero-filled; both arrays start each queue at offset 0 with its
    // 'more' entry at position 0.
    mMoreIndexSelect = new int[5];
    mMoreIndexSelect[1] = 0;
    mMoreIndexSelect[0] = 0;
    mMoreIndexSelect[2] = 0;
    mMoreIndexSelect[3] = 0;
    mOffsetSelect = new int[5];
    mOffsetSelect[1] = 0;
    mOffsetSelect[0] = 0;
    mOffsetSelect[2] = 0;
    mOffsetSelect[3] = 0;

    mNetflixQueueDiscItemHashList = new ArrayList<Map<String, Object>>();
    mNetflixQueueInstantItemHashList = new ArrayList<Map<String, Object>>();
    mNetflixQueueSavedItemHashList = new ArrayList<Map<String, Object>>();
    mNetflixQueueAtHomeItemHashList = new ArrayList<Map<String, Object>>();

    // Disc list chosen as the start; onResume calls changeNavigation, which selects the queue from
    // mNavSelect.
    mNetflixQueueSelectedItemHashList = mNetflixQueueDiscItemHashList;

    // All four adapters share one row layout and the same key-to-view mapping and differ only in
    // the list behind them.
    mDiscAdapter = new NetflixQueueFragmentAdapter(this,
        mNetflixQueueDiscItemHashList, 2130903182,
        new String[] { "movieTitle", "movieActors", "movieMeta",
            "movieRelease", "movieThumbnail" }, new int[] { 2131689957,
            2131689960, 2131689961, 2131689962,
            2131690013 });
    mInstantAdapter = new NetflixQueueFragmentAdapter(this,
        mNetflixQueueInstantItemHashList, 2130903182,
        new String[] { "movieTitle", "movieActors", "movieMeta",
            "movieRelease", "movieThumbnail" }, new int[] { 2131689957,
            2131689960, 2131689961, 2131689962,
            2131690013 });
    mSavedAdapter = new NetflixQueueFragmentAdapter(this,
        mNetflixQueueSavedItemHashList, 2130903182,
        new String[] { "movieTitle", "movieActors", "movieMeta",
            "movieRelease", "movieThumbnail" }, new int[] { 2131689957,
            2131689960, 2131689961, 2131689962,
            2131690013 });
    mAtHomeAdapter = new NetflixQueueFragmentAdapter(this,
        mNetflixQueueAtHomeItemHashList, 2130903182,
        new String[] { "movieTitle", "movieActors", "movieMeta",
            "movieRelease", "movieThumbnail" }, new int[] { 2131689957,
            2131689960, 2131689961, 2131689962,
            2131690013 });

    if (mDiscAdapter != null) {
      mNetflixList.setAdapter(mDiscAdapter);
      mAdapterSelected = mDiscAdapter;
    }

    // The flags are static and outlive this fragment; marking them forces the first
    // changeNavigation to each of these queues to clear and refetch it.
    ElrorixApplication.sNetflixListIsDirty[1] = true;
    ElrorixApplication.sNetflixListIsDirty[0] = true;
    ElrorixApplication.sNetflixListIsDirty[2] = true;
    ElrorixApplication.sNetflixListIsDirty[3] = true;

    return view;
  }

  /**
   * Lets the pull-to-refresh gesture start only when the list is scrolled to its very top and no
   * drag is in progress.
   */
  public class ListSwipeListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {
      if (mSwipeRefreshLayout == null) {
        return;
      }

      // With no rows laid out the gesture stays disabled.
      boolean enable = false;
      if (mNetflixList.getChildCount() > 0) {
        // check if the first item of the list is visible
        boolean firstItemVisible = mNetflixList.getFirstVisiblePosition() == 0;
        // check if the top of the first item is visible
        boolean topOfFirstItemVisible = mNetflixList.getChildAt(0).getTop() == 0;
        // enabling or disabling the refresh layout
        if (firstItemVisible && topOfFirstItemVisible && mCanRefresh) {
          // Both checks are needed: position 0 can be the first visible row while partly scrolled
          // off, with a negative top.
          enable = true;
        } else {
          enable = false;
        }
      }
      mSwipeRefreshLayout.setEnabled(enable);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The title is set only when the fragment is shown as a dialog; queue 3 and any other index
    // keep the starting title.
    if (getDialog() != null) {
      int titleId = 2131230954;
      switch (mNavSelect) {
      case 0:
        titleId = 2131231206;
        break;

      case 1:
        titleId = 2131231200;
        break;

      case 2:
        titleId = 2131231214;
        break;

      default:
      }

      getDialog().setTitle(titleId);
    }

    Logger.d("FlxMain", "NetflixQueue.onResume()");
    // When the activity was started with a data URI, its oauth_token query parameter is stored
    // application-wide; a URI without one stores null.
    Uri uri = getActivity().getIntent().getData();
    if (uri != null) {
      String oauth_token = uri.getQueryParameter("oauth_token");
      Logger.d("FlxMain", "NetflixQueue.onResume() oauth_token received:"
          + (oauth_token != null));
      ElrorixApplication.setNetflixOAuthToken(oauth_token);
    }

    // Runs on every resume, so a queue flagged dirty while the user was away is cleared and
    // reloaded.
    changeNavigation(mNavSelect);

    // Runs before the show message queued by changeNavigation is handled, so a load started just
    // now still turns the indicator on.
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Counts a page view each time the fragment becomes visible again.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    if (!hidden) {
      trackPage();
    }
  }

  // Tracks a page view for the currently selected queue
  public void trackPage() {
    // Page paths follow mNavSelect; an index outside 0 to 3 records nothing.
    Tracker tracker = DiWrap.elrorixComponent(this).gaTracker();

    switch (mNavSelect) {
    case 0:
      tracker.track("/netflix/queue/instant", "Netflix Instant");
      break;

    case 1:
      tracker.track("/netflix/queue/dvd", "Netflix DVDs");
      break;

    case 2:
      tracker.track("/netflix/queue/saved", "Netflix Saved");
      break;

    case 3:
      tracker.track("/netflix/queue/athome", "Netflix AtHome");
      break;

    default:
    }
  }

  /**
   * Sends the item's new 1-based position after a 100 ms delay. Only the disc and instant queues
   * send anything, and a failure is only printed, so the local order stays as dropped.
   */
  private void ScheduleDiscMove(final String netflixMovieId, final int to) {
    Runnable discMove = new Runnable() {
      @Override
      public void run() {
        try {
          // The queue path is chosen from mAdapterSelected when the task runs, after the delay,
          // not when it is scheduled.
          if (mAdapterSelected == mDiscAdapter) {
            NetflixDao.postQueueItem("http://api-public.netflix.com/catalog/titles/movies/" + netflixMovieId,
                to, "/queues/disc/available");
          } else if (mAdapterSelected == mInstantAdapter) {
            NetflixDao.postQueueItem("http://api-public.netflix.com/catalog/titles/movies/" + netflixMovieId,
                to, "/queues/instant/available");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    mThreadHelper.schedule(discMove, 100);
  }

  /**
   * Removes the row locally at once and sends the remote delete 100 ms later; the at-home queue
   * has no remote path, and remote failures are only printed.
   */
  private void ScheduleDiscDelete(final String netflixDeleteId) {
    Runnable discDelete = new Runnable() {
      @Override
      public void run() {
        try {
          if (mAdapterSelected == mDiscAdapter) {
            NetflixDao.deleteQueueItem(netflixDeleteId, "/queues/disc/available");
          } else if (mAdapterSelected == mInstantAdapter) {
            NetflixDao.deleteQueueItem(netflixDeleteId, "/queues/instant/available");
          } else if (mAdapterSelected == mSavedAdapter) {
            NetflixDao.deleteQueueItem(netflixDeleteId, "/queues/disc/saved");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    mThreadHelper.schedule(discDelete, 100);

    // After the local removal the offset and the 'more' index each drop by one so the next page
    // resumes at the right place: with offset 25 after one page, two deletes make the next request
    // start at 23, where the server now holds the old item 25.
    deleteItem(netflixDeleteId);

    // back off offset by one
    mOffsetSelect[mNavSelect]--;

    // back off the 'more' netflix queue index by one
    mMoreIndexSelect[mNavSelect]--;
  }

  /**
   * Synchronized on the fragment, like getDvdQueue. An id not in mCheckedMap gives a null map, so
   * no row matches it and the list is unchanged.
   */
  private synchronized void deleteItem(String netflixDeleteId) {
    Logger.d("FlxMain", "NetflixQueueFragment.deleteItem() pre netflixDeleteId:"
        + netflixDeleteId + " mNetflixQueueItemHashList.size():"
        + mNetflixQueueSelectedItemHashList.size());

    HashMap<String, Object> netflixDeleteMap = mCheckedMap.get(netflixDeleteId);
    mCheckedMap.remove(netflixDeleteId);
    // remove(Object) drops the first map equal to the checked one from whichever queue is selected
    // now.
    mNetflixQueueSelectedItemHashList.remove(netflixDeleteMap);

    // The handler hides the loading indicator, redraws the rows and updates the action mode title
    // from the now smaller mCheckedMap.
    postMovieChangeHandler.sendEmptyMessage(0);
    Logger.d("FlxMain",
        "NetflixQueueFragment.deleteItem() post mNetflixQueueItemHashList.size():"
            + mNetflixQueueSelectedItemHashList.size());
  }

  /**
   * The queue index is captured now, so a tab change before the task runs still fetches and fills
   * the queue that asked, using that queue's offset at run time.
   */
  private void ScheduleLoadMoviesTask(int offset) {
    final int currNavSelect = mNavSelect;
    Runnable loadNetflixMovies = new Runnable() {
      @Override
      public void run() {
        // Skips the fetch when the fragment is detached or being removed.
        if (getActivity() == null || isRemoving()) {
          return;
        }

        Logger.d("FlxMain", "NetflixQueueFragment.ScheduleLoadMoviesTask()");

        // State 3 means every result was fetched, so the request restarts from offset 0.
        if (mMoreStateSelect[currNavSelect] == 3) {
          mOffsetSelect[currNavSelect] = 0; // Reset the offset
        }

        final List<Map<String, Object>> tempItemList;
        // getDvdQueue blocks on the network, so it runs here on the worker thread and only the
        // result is handed to the handler.
        switch (currNavSelect) {
        case 0:
          tempItemList = getDvdQueue(mOffsetSelect[0],
              "/queues/instant/available", 0);
          break;

        case 1:
          tempItemList = getDvdQueue(mOffsetSelect[1],
              "/queues/disc/available", 1);
          break;

        case 2:
          tempItemList = getDvdQueue(mOffsetSelect[2], "/queues/disc/saved", 2);
          break;

        case 3:
          tempItemList = getDvdQueue(mOffsetSelect[3], "/at_home", 3);
          break;

        default:
          tempItemList = null;
        }

        // The lists back the adapters, so they are changed on the handler's thread.
        postMovieChangeHandler.post(new Runnable() {
          @Override
          public void run() {
            switch (currNavSelect) {
            case 0:
              // A null list means the fetch failed with an OAuth, I/O or other error; the list and
              // that queue's dirty flag are left as they were.
              if (tempItemList != null) {
                if (tempItemList.size() > 0) {
                  if (mNetflixQueueInstantItemHashList != null) {
                    // Inserting at the 'more' index keeps new rows in front of 'more' and the
                    // logo. Example: the first 25 items plus both markers go in at 0 into an empty
                    // list, and 'more' lands at 25; a second page of 25 goes in at 25 and moves
                    // 'more' to 50.
                    mNetflixQueueInstantItemHashList.addAll(mMoreIndexSelect[0],
                        tempItemList);
                  } else {
                    mNetflixQueueInstantItemHashList = tempItemList;
                  }
                  mMoreIndexSelect[0] = mNetflixQueueInstantItemHashList
                      .indexOf(mMoreNetflixQueueInstantItemHash);
                }
                // The queue counts as fresh once a page arrives, even an empty one.
                ElrorixApplication.sNetflixListIsDirty[0] = false;
              }
              break;

            case 1:
              if (tempItemList != null) {
                if (tempItemList.size() > 0) {
                  if (mNetflixQueueDiscItemHashList != null) {
                    mNetflixQueueDiscItemHashList.addAll(mMoreIndexSelect[1],
                        tempItemList);
                  } else {
                    mNetflixQueueDiscItemHashList = tempItemList;
                  }
                  mMoreIndexSelect[1] = mNetflixQueueDiscItemHashList
                      .indexOf(mMoreNetflixQueueDiscItemHash);
                }
                ElrorixApplication.sNetflixListIsDirty[1] = false;
              }
              break;

            case 2:
              if (tempItemList != null) {
                if (tempItemList.size() > 0) {
                  if (mNetflixQueueSavedItemHashList != null) {
                    mNetflixQueueSavedItemHashList.addAll(mMoreIndexSelect[2],
                        tempItemList);
                  } else {
                    mNetflixQueueSavedItemHashList = tempItemList;
                  }
                  mMoreIndexSelect[2] = mNetflixQueueSavedItemHashList
                      .indexOf(mMoreNetflixQueueSavedItemHash);
                }
                ElrorixApplication.sNetflixListIsDirty[2] = false;
              }
              break;

            case 3:
              if (tempItemList != null) {
                if (tempItemList.size() > 0) {
                  if (mNetflixQueueAtHomeItemHashList != null) {
                    mNetflixQueueAtHomeItemHashList.addAll(mMoreIndexSelect[3],
                        tempItemList);
                  } else {
                    mNetflixQueueAtHomeItemHashList = tempItemList;
                  }
                  mMoreIndexSelect[3] = mNetflixQueueAtHomeItemHashList
                      .indexOf(mMoreNetflixQueueAtHomeItemHash);
                }
                ElrorixApplication.sNetflixListIsDirty[3] = false;
              }
              break;
            }
            // Notifies the adapter on screen when the task runs, which redraws the queue just
            // filled when it is still selected.
            mAdapterSelected.notifyDataSetChanged();

            if (mNetflixQueueSelectedItemHashList != null) {
              Logger.d("FlxMain", "mNetflixQueueItemList.size():"
                  + mNetflixQueueSelectedItemHashList.size());
            }
          }
        });

        // done loading, remove loading dialog
        postMovieChangeHandler.sendEmptyMessage(0);
      }
    };
    // Starts the fetch after a 100 ms delay on the ThreadHelper.
    mThreadHelper.schedule(loadNetflixMovies, 100);
  }

  /**
   * Fetches one page of the queue at qtype and wraps each item in a map of type 0 under
   * "netflixQueueItem". Only for offset 0 it also adds a 'more' entry (type 1) and a logo entry
   * (type 2), and records that 'more' map for the queue. It returns the list on success or on
   * NetflixException, and null on any other exception.
   */
  private synchronized List<Map<String, Object>> getDvdQueue(int offset,
      String qtype, int currNavSelect) {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    List<Movie> movie = new ArrayList<Movie>();
    Map<String, Object> moreItemHash;

    try {
      Logger.d("FlxMain", "NetflixQueueFragment.getDvdQueue() about to fetch ");

      NetflixQueue queue = NetflixDao.fetchQueue(offset, qtype);

      Logger.d("FlxMain",
          "NetflixQueueFragment.getDvdQueue() about to post fetch ");

      for (NetflixQueueItem nqi : queue.getNetflixQueueItemList()) {
        Map<String, Object> map;
        map = new HashMap<String, Object>();
        map.put("type", 0);
        map.put("netflixQueueItem", nqi);
        list.add(map);
      }

      // Add "More" element and a 'powered by logo' only for the first offset
      if (offset == 0) { // add 'more' element
        moreItemHash = new HashMap<String, Object>();
        moreItemHash.put("offset", offset);
        moreItemHash.put("type", 1);
        list.add(moreItemHash);

        // add 'powered by logo'
        mLogoNetflixItemHash = new HashMap<String, Object>();
        mLogoNetflixItemHash.put("type", 2);
        list.add(mLogoNetflixItemHash);

        switch (currNavSelect) {
        case 0:
          mMoreNetflixQueueInstantItemHash = moreItemHash;
          break;

        case 1:
          mMoreNetflixQueueDiscItemHash = moreItemHash;
          break;

        case 2:
          mMoreNetflixQueueSavedItemHash = moreItemHash;
          break;

        case 3:
          mMoreNetflixQueueAtHomeItemHash = moreItemHash;
          break;

        default:
        }
      }

      // increment offset count
      mOffsetSelect[currNavSelect] += 25;

      // Decided after the offset has moved past this page. Example: with 40 results the first page
      // leaves offset 25 and 40 > 25 gives 2; the second leaves 50 and 40 <= 50 gives 3; 0 results
      // gives 1.
      if (queue.getNumberOfResults() == 0) { // netflix queue is empty
        mMoreStateSelect[currNavSelect] = 1;
      } else if (queue.getNumberOfResults() <= mOffsetSelect[currNavSelect]) {
        mMoreStateSelect[currNavSelect] = 3;
      } else {
        mMoreStateSelect[currNavSelect] = 2;
      }

      return list;

    } catch (NetflixException e) {
      Logger.w("FlxMain", "NetflixQueueFragment.getDvdQueue() NetflixException",
          e);
      // Later pages keep the 'more' element and logo already in the list
      if (offset == 0) {
        moreItemHash = new HashMap<String, Object>();
        moreItemHash.put("offset", offset);
        moreItemHash.put("type", 1);
        list.add(moreItemHash);

        // add 'powered by logo'
        mLogoNetflixItemHash = new HashMap<String, Object>();
        mLogoNetflixItemHash.put("type", 2);
        list.add(mLogoNetflixItemHash);

        switch (currNavSelect) {
        case 0:
          mMoreNetflixQueueInstantItemHash = moreItemHash;
          break;

        case 1:
          mMoreNetflixQueueDiscItemHash = moreItemHash;
          break;

        case 2:
          mMoreNetflixQueueSavedItemHash = moreItemHash;
          break;

        case 3:
          mMoreNetflixQueueAtHomeItemHash = moreItemHash;
          break;

        default:
        }
      }
      mMoreStateSelect[currNavSelect] = 4;

      return list;
    } catch (OAuthMessageSignerException e) {
      Logger.e("FlxMain",
          "NetflixQueueFragment.getDvdQueue() OAuthMessageSignerException", e);
    } catch (OAuthExpectationFailedException e) {
      Logger
          .e("FlxMain",
              "NetflixQueueFragment.getDvdQueue() OAuthExpectationFailedException",
              e);
    } catch (IOException ioex) {
      Logger.e("FlxMain",
          "NetflixQueueFragment.getDvdQueue() IOException network error", ioex);
      // Runs on the worker thread, so the indicator and the failure dialog are driven by messages
      // to main-thread handlers.
      removeLoadingDialog.sendEmptyMessage(0);
      showNetworkFailDialog.sendEmptyMessage(0);
    } catch (Exception ex) {
      Logger.e("FlxMain", "NetflixQueueFragment.getDvdQueue() Exception", ex);
    }
    // Reached after each error except NetflixException; the null return leaves the list unchanged.
    Logger.e("FlxMain", "NetflixQueueFragment.getDvdQueue - ioex");

    return null;
  }

  // OnClick Listener

  @Override
  public void onClick(View v) {
    // Views are told apart by raw id values.
    switch (v.getId()) {

    // The 'more' row: shows the loading indicator and appends the next page of the queue on
    // screen.
    case 2130903196: {
      Logger.d("FlxMain", "NetflixQueueFragment.onClick (MORE)");

      showLoadingDialog.sendEmptyMessage(0);

      ScheduleLoadMoviesTask(mOffsetSelect[mNavSelect]);
      break;
    }

    // Starts the movie detail screen
    case 2131690158: {
      Logger.d("FlxMain", "Fire up movie details intent");

      // Each row view is tagged with its queue map, and the view holder is reached through the
      // queue item inside it.
      NetflixQueueItem netflixQueueItem = (NetflixQueueItem) ((HashMap<String, Object>) v
          .getTag()).get("netflixQueueItem");
      NetflixQueueFragmentAdapter.NetflixViewItemHolder vh = netflixQueueItem
          .getViewHolder();
      Movie movie = vh.movie;

      // Netflix data needs to be refreshed if changed
      if (mNavSelect == 1) {
        ElrorixApplication.sNetflixListIsDirty[0] = true;
        mNetflixQueueInstantItemHashList.clear();
        mMoreIndexSelect[0] = 0;
        mOffsetSelect[0] = 0;

        ElrorixApplication.sNetflixListIsDirty[2] = true;
        mNetflixQueueSavedItemHashList.clear();
        mMoreIndexSelect[2] = 0;
        mOffsetSelect[2] = 0;
      } else if (mNavSelect == 0) {
        ElrorixApplication.sNetflixListIsDirty[1] = true;
        mNetflixQueueDiscItemHashList.clear();
        mMoreIndexSelect[1] = 0;
        mOffsetSelect[1] = 0;

        ElrorixApplication.sNetflixListIsDirty[2] = true;
        mNetflixQueueSavedItemHashList.clear();
        mMoreIndexSelect[2] = 0;
        mOffsetSelect[2] = 0;
      } else if (mNavSelect == 2) {
        ElrorixApplication.sNetflixListIsDirty[0] = true;
        mNetflixQueueInstantItemHashList.clear();
        mMoreIndexSelect[0] = 0;
        mOffsetSelect[0] = 0;

        ElrorixApplication.sNetflixListIsDirty[1] = true;
        mNetflixQueueDiscItemHashList.clear();
        mMoreIndexSelect[1] = 0;
        mOffsetSelect[1] = 0;
      }

      Starter.launchMovieDetail(movie.getId(), getActivity());
      // Records the row of the opened movie.
      mLastPosition = vh.position;
      break;
    }
    // Toggles the row's check mark, as a long-press on the row itself does.
    case 2131690160: {
      selectMovie(v);
      break;
    }
    default:
      Logger.d("FlxMain", "NetflixQueueFragment.onClick (default)");
      break;
    }
  }

  /**
   * Returning true for a row consumes the long-press, so it only toggles selection; other views
   * return false.
   */
  @Override
  public boolean onLongClick(View v) {
    boolean handled = false;
    switch (v.getId()) {
    case 2131690158: {
      selectMovie(v);
      handled = true;
      break;
    }

    default:
      break;
    }
    return handled;
  }

  /**
   * Flips the row's presence in mCheckedMap and its checkbox visibility. A row with no "id" cannot
   * be checked, but the action mode is still synced.
   */
  private void selectMovie(View v) {
    HashMap<String, Object> hashMapItem = (HashMap<String, Object>) v.getTag();
    NetflixQueueItem netflixQueueItem = (NetflixQueueItem) hashMapItem
        .get("netflixQueueItem");
    NetflixQueueFragmentAdapter.NetflixViewItemHolder vh = netflixQueueItem
        .getViewHolder();
    String urlId = netflixQueueItem.getProperty("id");

    boolean isChecked = mCheckedMap.containsKey(urlId);
    if (urlId != null) {
      if (isChecked) {
        mCheckedMap.remove(urlId);
        vh.posterCheckbox.setVisibility(View.GONE);
      } else {
        mCheckedMap.put(urlId, hashMapItem);
        vh.posterCheckbox.setVisibility(View.VISIBLE);
      }
    }
    updateActionMode();
  }

  /**
   * No checked rows ends the action mode; otherwise it is started once and titled with the count,
   * e.g. "3".
   */
  private void updateActionMode() {
    int count = mCheckedMap.size();
    if (mCheckedMap.size() == 0) {
      endActionMode();
    } else {
      startActionMode();

      final String strCount = Integer.toString(count);
      mActionMode.setTitle(strCount);
    }
  }

  /**
   * Starts only when none is active; onDestroyActionMode resets the reference so the next
   * selection starts a new mode.
   */
  private void startActionMode() {
    if (mActionMode == null) {
      mActionMode = getActivity().startActionMode(this);
    }
  }

  /**
   * finish leads to onDestroyActionMode, which clears the selection and the stored mode.
   */
  private void endActionMode() {
    if (mActionMode != null) {
      mActionMode.finish();
    }
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    // The inflated menu holds the delete action handled in onActionItemClicked.
    inflater.inflate(2131755014, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false reports that the menu was not changed.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case 2131690412:
      // Deleting must come first: finish triggers onDestroyActionMode, which empties mCheckedMap,
      // the source of the ids to delete.
      deleteSelectedItems();
      mode.finish();
      handled = true;
      break;
    default:
      break;
    }
    return handled;
  }

  private void deleteSelectedItems() {
    // The keys are copied because each ScheduleDiscDelete removes its id from mCheckedMap, which
    // would break iteration over the live key set.
    List<String> keys = new ArrayList<String>(mCheckedMap.keySet());
    for (String netflixId : keys) {
      ScheduleDiscDelete(netflixId);
    }
    mAdapterSelected.notifyDataSetChanged();
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Clears the selection and redraws every row; the next selection then starts a new action
    // mode.
    mCheckedMap.clear();
    mNetflixList.invalidateViews();
    mActionMode = null;
  }

  /**
   * Blocks pull-to-refresh for the whole drag; the drop listener lifts the block.
   */
  private TouchInterceptor.DragListener mDragListener = new TouchInterceptor.DragListener() {
    public void drag(int from, int to) {
      Logger.d("FlxMain", "NetflixQueueFragment.mDragListener.drag(from:"
          + from + ", to:" + to + ") mOffsetSelect[mNavSelect]:"
          + mOffsetSelect[mNavSelect]);

      mCanRefresh = false;
    }
  };

  /**
   * Moves the dragged row locally and posts its new position. The target is clamped so no movie
   * lands after the trailing 'more' and logo rows.
   */
  private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
    public void drop(int from, int to) {
      Logger.d("FlxMain", "NetflixQueueFragment.mDropListener.drop(from:"
          + from + ", to:" + to + ") mOffsetSelect[mNavSelect]:"
          + mOffsetSelect[mNavSelect]);

      // the last two entries are the 'more' element and the logo
      int lastMovieIndex = mNetflixQueueSelectedItemHashList.size() - 3;
      Logger.d("FlxMain", "NetflixQueueFragment.mDropListener.drop(from:"
          + from + ", to:" + to + ") lastMovieIndex:" + lastMovieIndex);
      // Example: 27 entries (25 movies plus the two markers) give a last movie index of 24, so a
      // drop at 26 becomes 24.
      if (to > lastMovieIndex) {
        to = lastMovieIndex;
      }

      Logger.d("FlxMain", "NetflixQueueFragment.mDropListener.drop(from:"
          + from + ", to:" + to + ")");

      // A drop onto its own place changes nothing and sends nothing, but refresh is still
      // re-enabled below.
      if (to != from) {
        Map<String, Object> swapMapItem = mNetflixQueueSelectedItemHashList
            .get(from);
        mNetflixQueueSelectedItemHashList.remove(from);
        mNetflixQueueSelectedItemHashList.add(to, swapMapItem);
        mAdapterSelected.notifyDataSetChanged();

        // schedule a netflix post
        NetflixQueueItem netflixQueueItem = (NetflixQueueItem) swapMapItem
            .get("netflixQueueItem");
        // The marker rows carry no queue item, so moving one sends no remote update.
        if (netflixQueueItem != null) { // not movie item
          Logger
              .d("FlxMain",
                  "NetflixQueueFragment.mDropListener.drop calling ScheduleDiscMove");
          // +1 since to starts at 0
          ScheduleDiscMove(netflixQueueItem.getProperty("id"), to + 1);
        }
      }

      // Re-enabled on every drop, matching the block set when the drag began.
      mCanRefresh = true;
    }
  };

  /**
   * Remove gestures are only logged; deletion goes through the action mode.
   */
  private TouchInterceptor.RemoveListener mRemoveListener = new TouchInterceptor.RemoveListener() {
    public void remove(int which) {
      Logger.d("FlxMain", "NetflixQueueFragment.RemoveListener.remove()");
    }
  };

  /**
   * Selects the list and adapter for tab, clears a dirty queue, fetches if it is empty, then
   * attaches the adapter. The selection is cleared; the next updateActionMode, from the handler or
   * a toggle, ends the mode. An index outside 0 to 3 keeps the previous list and adapter.
   */
  public void changeNavigation(int tab) {
    mNavSelect = tab;

    trackPage();

    mCheckedMap.clear();

    switch (mNavSelect) {
    case 0:
      mNetflixQueueSelectedItemHashList = mNetflixQueueInstantItemHashList;
      mAdapterSelected = mInstantAdapter;

      // blow away old list if dirty
      if (ElrorixApplication.sNetflixListIsDirty[0]) {
        mNetflixQueueSelectedItemHashList.clear();
        mMoreIndexSelect[0] = 0;
        mOffsetSelect[0] = 0;
      }

      // download list if needed
      if (mNetflixQueueSelectedItemHashList.isEmpty()) {
        showLoadingDialog.sendEmptyMessage(0);
        ScheduleLoadMoviesTask(mOffsetSelect[0]);
      }
      break;
    case 1:
      mNetflixQueueSelectedItemHashList = mNetflixQueueDiscItemHashList;
      mAdapterSelected = mDiscAdapter;

      // blow away old list if dirty
      if (ElrorixApplication.sNetflixListIsDirty[1]) {
        mNetflixQueueSelectedItemHashList.clear();
        mMoreIndexSelect[1] = 0;
        mOffsetSelect[1] = 0;
      }

      if (mNetflixQueueSelectedItemHashList.isEmpty()) {
        showLoadingDialog.sendEmptyMessage(0);
        ScheduleLoadMoviesTask(mOffsetSelect[1]);
      }
      break;
    case 2:
      mNetflixQueueSelectedItemHashList = mNetflixQueueSavedItemHashList;
      mAdapterSelected = mSavedAdapter;

      // blow away old list if dirty
      if (ElrorixApplication.sNetflixListIsDirty[2]) {
        mNetflixQueueSelectedItemHashList.clear();
        mMoreIndexSelect[2] = 0;
        mOffsetSelect[2] = 0;
      }

      if (mNetflixQueueSelectedItemHashList.isEmpty()) {
        showLoadingDialog.sendEmptyMessage(0);
        ScheduleLoadMoviesTask(mOffsetSelect[2]);
      }
      break;
    case 3:
      mNetflixQueueSelectedItemHashList = mNetflixQueueAtHomeItemHashList;
      mAdapterSelected = mAtHomeAdapter;

      // blow away old list if dirty
      if (ElrorixApplication.sNetflixListIsDirty[3]) {
        mNetflixQueueSelectedItemHashList.clear();
        mMoreIndexSelect[3] = 0;
        mOffsetSelect[3] = 0;
      }

      if (mNetflixQueueSelectedItemHashList.isEmpty()) {
        showLoadingDialog.sendEmptyMessage(0);
        ScheduleLoadMoviesTask(mOffsetSelect[3]);
      }
      break;
    }
    mNetflixList.setAdapter(mAdapterSelected);
  }

  /**
   * Runs on the main thread after loads and deletes: hides the loading indicator, redraws the rows
   * and keeps the action mode in step with mCheckedMap; it does nothing while the fragment is
   * being removed.
   */
  private Handler postMovieChangeHandler = new Handler() {
    public void handleMessage(Message msg) {
      if (!isRemoving()) {
        Logger.d("FlxMain", "NetflixQueueFragment.postMovieChangeHandler");
        removeLoadingDialog.sendEmptyMessage(0);
        mNetflixList.invalidateViews();
        updateActionMode();
      }
    }
  };

  /**
   * Shows loading only while the activity is present and not finishing.
   */
  private Handler showLoadingDialog = new Handler() {
    public void handleMessage(Message msg) {
      if (!isRemoving()) {
        FragmentActivity main = getActivity();
        if (main != null && !main.isFinishing()) {
          showLoading();
        }
      }
    }
  };

  /**
   * Hides loading under the same guards as showLoadingDialog.
   */
  private Handler removeLoadingDialog = new Handler() {
    public void handleMessage(Message msg) {
      if (!isRemoving()) {
        FragmentActivity main = getActivity();
        if (main != null && !main.isFinishing()) {
          hideLoading();
        }
      }
    }
  };

  /**
   * Asks the activity for its managed dialog 2, under the same guards.
   */
  private Handler showNetworkFailDialog = new Handler() {
    public void handleMessage(Message msg) {
      if (!isRemoving()) {
        FragmentActivity main = getActivity();
        if (main != null && !main.isFinishing()) {
          // show alert
          main.showDialog(2);
        }
      }
    }
  };

  /**
   * Marking the queue dirty makes changeNavigation clear it and fetch from offset 0; the selection
   * is cleared as well.
   */
  @Override
  public void onRefresh() {
    // force a reload to get latest data
    ElrorixApplication.sNetflixListIsDirty[mNavSelect] = true;
    changeNavigation(mNavSelect);
  }

  /**
   * what 1 shows progress in throbberHandler; hideLoading sends 0.
   */
  protected void showLoading() {
    throbberHandler.sendEmptyMessage(1);
  }

  protected void hideLoading() {
    throbberHandler.sendEmptyMessage(0);
  }

  /**
   * Any what other than 1 hides progress. Nothing happens once the view is gone, and without a
   * refresh layout the list and throbber swap visibility.
   */
  private final Handler throbberHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (getView() != null) {
        switch (msg.what) {
        case 1:
          if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
          } else {
            mNetflixList.setVisibility(View.GONE);
            throbber.setVisibility(View.VISIBLE);
          }
          break;
        case 0:
        default:
          if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
          } else {
            mNetflixList.setVisibility(View.VISIBLE);
            throbber.setVisibility(View.GONE);
          }
        }
      }
    }
  };
}
