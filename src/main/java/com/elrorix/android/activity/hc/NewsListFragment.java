/*
 * Shows a news list that is loaded again each time the fragment resumes. The load runs as a
 * TimerTask on the hosting Main activity's mPageTimer: it fetches stories from NewsDao, fills
 * mDataHolder with a page header followed by one row per story, and posts to mUpdateHandler. That
 * handler, on the thread that created it, copies mDataHolder into mData and redraws the list.
 * Loading and error dialogs are raised and dismissed through messages to Main's handlers. Tapping
 * a story row opens its source URI.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrorix.android.analytics.Trackers;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.NewsDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviNewsStory;
import net.elrorix.android.lvi.LviPageHeader;
import net.elrorix.android.model.NewsStory;

@Deprecated
@TargetApi(11)
public class NewsListFragment extends LviFragment {
        

    /**
     * Factory method for this fragment class.
     */
    public static NewsListFragment newInstance(Bundle bundle) {
        NewsListFragment f = new NewsListFragment();
        return f;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The superclass builds the view and mListView, so the click listener can only be attached
    	// after this call.
    	View view = super.onCreateView(inflater, container,  savedInstanceState);
    	mListView.setOnItemClickListener(mNewsStoryClickListener);
    	trackPage();
        return view;
    }
    
    @Override
    public void trackPage() {
    	Trackers.instance().track("/topnews", "top news");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Id 1 is the indeterminate loading dialog, which the back key or a tap outside can
        // dismiss.
        case 1: // loading
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            dialog = progressDialog;
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A fresh load is queued 10 ms after every resume.
        ScheduleLoadNewsItemsTask(10);
    }
    
    /**
     * Shows the loading dialog, then runs the load on the activity's page timer thread after the
     * given delay in ms. Nothing is scheduled when mPageTimer is null.
     */
    private void ScheduleLoadNewsItemsTask(int delay) {
        // A detached fragment has no activity, so nothing is shown or scheduled.
        final Main activity = (Main) getActivity();
        if (activity == null) {
            return;
        }
        activity.mShowDialogHandler
                .sendEmptyMessage(1);
        TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                Main main = (Main) getActivity();
                // Checked again on the timer thread, because the fragment can be detached or
                // removed between scheduling and running.
                if (main == null || isRemoving()) {
                    return;
                }
                try {
                    ArrayList<NewsStory> newsList = NewsDao.getNewsItemList();
                    LviPageHeader lviPageHeader = new LviPageHeader();
                    lviPageHeader.mTitle = getResources().getString(R.string.Elrorix_Movie_News);
                    // The list is built in mDataHolder rather than mData, so the adapter's list is
                    // changed only in mUpdateHandler.
                    mDataHolder.clear();
                    mDataHolder.add(lviPageHeader);
                    for (NewsStory story : newsList) {
                        LviNewsStory lviStory = new LviNewsStory();
                        lviStory.mNewsStory = story;
                        mDataHolder.add(lviStory);
                    }               
                    mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    de.printStackTrace();
                    // Starting from 0, the first and second failures each reschedule after 1000
                    // ms, and the third resets the count and sends message 2 to show an error.
                    mRetryCount++;
                    if (mRetryCount < 3) {
                        ScheduleLoadNewsItemsTask(1000);
                    } else {
                        mRetryCount = 0;
                        // inform user
                        if (main != null) {
                            main.mShowDialogHandler
                                    .sendEmptyMessage(2);
                        }
                    }
                }
                // dismiss dialog
                if (main != null && main.mLoadingDialog != null
                        && main.mLoadingDialog.isShowing()) {
                    
                    // Runs after success and after failure, but only while the loading dialog is
                    // showing.
                    main.mRemoveDialogHandler
                            .sendEmptyMessage(1);
                }
            }
        };
        if (activity.mPageTimer != null) {
            activity.mPageTimer.schedule(loadMoviesTask, delay);
        }
    }
    
    /**
     * Created when the fragment is built, so its messages run on that thread's Looper; it skips
     * the update once the fragment is detached or being removed.
     */
    private Handler mUpdateHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Main main = (Main) getActivity();
            if (main != null && !isRemoving()) {
            	mData.clear();
                mData.addAll(mDataHolder);
                mLviListFragmentAdapter.notifyDataSetChanged();
            }       
                                           
        }
    };

    private AdapterView.OnItemClickListener mNewsStoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {
            Lvi lvi = mData.get(position);
            // Only news rows respond, so the page header is ignored; the story's mSource is parsed
            // as the URI for ACTION_VIEW.
            if (lvi.getItemViewType() == LviAdapter.LviType.NEWSITEM) {
                LviNewsStory lviNewsI = (LviNewsStory) lvi;
                NewsStory ns = lviNewsI.mNewsStory;
                Intent critic = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(ns.mSource));
                NewsListFragment.this.startActivity(critic);
            }
        }};
    
    public static int getFlixFragId() {
        return 122;
    }
}
