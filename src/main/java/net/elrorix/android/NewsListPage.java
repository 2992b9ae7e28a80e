package net.elrorix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.elrorix.android.analytics.Trackers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.NewsDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviNewsStory;
import net.elrorix.android.lvi.LviPageHeader;
import net.elrorix.android.model.NewsStory;

/**
 * Dedicated class for news list activity.
 * 
 */
@Deprecated
public class NewsListPage extends LviActivity {
	
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setOnItemClickListener(this.mNewsStoryClickListener);
		Trackers.instance().track("/topnews", "top news");
	}

	/**
	 * Called when activity is started after being being paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mPageTimer == null) {
			mPageTimer = new Timer();
		}
		ScheduleLoadNewsItemsTask(10);
	}

	/**
	 * Called when another foreground activity is brought up.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Created on the main thread, so this runs there. The timer thread fills mDataHolder, and the
	 * list is swapped here so the adapter only changes on the UI thread.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			mData.clear();
			mData.addAll(mDataHolder);
			mLviListPageAdapter.notifyDataSetChanged();
		}
	};
	
	private AdapterView.OnItemClickListener mNewsStoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Lvi lvi = mData.get(position);
			// Only news stories open; the header and ad rows ignore taps.
			if (lvi.getItemViewType() == LviAdapter.LviType.NEWSITEM) {
				LviNewsStory lnews = (LviNewsStory) lvi;
				NewsStory ns = lnews.mNewsStory;
				// The story's source is opened as a URI by whatever app handles ACTION_VIEW.
				Intent critic = new Intent(Intent.ACTION_VIEW, Uri.parse(ns.mSource));
				startActivity(critic);
				return;
			}
		}
	};

	/**
	 * Shows the throbber, then loads the news on mPageTimer after the given delay. Nothing loads if the
	 * timer is null.
	 */
	private void ScheduleLoadNewsItemsTask(int delay) {
		throbberHandler.sendEmptyMessage(1);
		TimerTask loadMoviesTask = new TimerTask() {
			public void run() {
				try {
					
					// Load the news item list
					ArrayList<NewsStory> newsList = NewsDao.getNewsItemList();
					// Construct LVI news page header
					LviPageHeader LviPageHeader = new LviPageHeader();
					LviPageHeader.mTitle = getResourceString(R.string.Elrorix_Movie_News);

					// Replace the existing ad with a new one
					destroyExistingLviAd();
					lviAd = new LviAd();
					lviAd.mAdSlot = "TopNews";
										
					// The holder is rebuilt from scratch in order: header, ad, then stories.
					mDataHolder.clear();
					
					mDataHolder.add(LviPageHeader);
					mDataHolder.add(lviAd);

					// Add the news stories to list

					for (NewsStory newsItem : newsList) {
						LviNewsStory lviNewsStory = new LviNewsStory();
						lviNewsStory.mNewsStory = newsItem;
						mDataHolder.add(lviNewsStory);
					}

					// Async call to populate the adapter and hence the listview
					mUpdateHandler.sendEmptyMessage(0);
					
				} catch (DaoException de) {
					de.printStackTrace();
					// Starting from 0, this allows three attempts in all. The third failure resets
					// the counter and shows dialog 2, so a later load starts fresh.
					mRetryCount++;
					if (mRetryCount < 3) {
						ScheduleLoadNewsItemsTask(1000);
					} else {
						mRetryCount = 0;
						mShowDialogHandler.sendEmptyMessage(2);
					}
				} finally {
					// Turn off the throbber
					throbberHandler.sendEmptyMessage(0);
				}
			}
		};
		if (mPageTimer != null) {
			mPageTimer.schedule(loadMoviesTask, delay);
		}
	}

}
