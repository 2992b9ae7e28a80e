/*
 * Shows the user's rated reviews in a list. onCreate either sends an unconnected user to
 * ConnectRatePage with request code 1 or marks the page connected. onResume then shows a progress
 * dialog and schedules a timer task that fetches the user and their rated reviews off the main
 * thread. The task posts to updateHandler, which either shows a retryable network-error dialog or
 * calls updatePage to build the adapter data. onDestroy cancels the timer so no further tasks are
 * scheduled.
 */
package net.elrorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

public class MyRatedPage extends ElrorixListActivity {
	
    private static final int DIALOG_NETWORK_FAIL = 1;
    private static final int DIALOG_MOVIES = 2;
    private User user;
	private Timer timer;
	/**
	 * Stays null until onCreate, and every onCreate path sets it before onResume unboxes it.
	 */
	private Boolean isConnected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("FlxMain", "MyRatedPage.onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_rated_page);
		createActionBar();
		setActionBarTitle(R.string.my_rated_title);
		ListView lvMyReviews = getListView();
		int white = getResources().getColor(R.color.white);
		lvMyReviews.setCacheColorHint(white);
		lvMyReviews.setBackgroundColor(white);
	    lvMyReviews.setDivider(getResources().getDrawable(R.drawable.gray_list_selector_background));
	    lvMyReviews.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));

		Bundle parameters = getIntent().getExtras();
		if (null != parameters && null == isConnected) {
			Logger.d("FlxMain", "MyRatedPage.onCreate ");
			isConnected = parameters.getBoolean("net.elrorix.IsConnected");
			if (null == isConnected || !isConnected) {
				// request code 1: connect flow for the rated list
				Intent connectRateIntent = new Intent(this, ConnectRatePage.class);
				connectRateIntent.putExtra("net.elrorix.RequestCode", 1);
				startActivityForResult(connectRateIntent, 1);
			} 
		} else {
			// With no extras at all, the page treats the user as connected and skips the connect
			// flow.
			isConnected = true;
			updatePage();
		}  
	}
	
	/**
	 * @param requestCode request code passed to the connect page
	 * @param resultCode RESULT_CANCELED, RESULT_OK
	 * @param data result data, if any
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android delivers this result before onResume, so after RESULT_OK the following onResume
		// sees isConnected true and starts loading.
		if (Activity.RESULT_OK == resultCode && requestCode == 1) {
			isConnected = true;
			Intent intent = getIntent();
			intent.putExtra("net.elrorix.IsConnected", Boolean.TRUE);
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public void onResume() {
		Logger.d("FlxMain", "MyRatedPage.onResume");
		super.onResume();
		
		// Loading waits for the connection: while the connect flag is false, nothing is scheduled.
		if (isConnected) {
			if (timer == null) {
				timer = new Timer();
			}
			showDialog(DIALOG_MOVIES);
			scheduleUpdatePageTask();
		}
	}
	
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_NETWORK_FAIL:
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("The network connection failed. Press Retry to make another attempt.");
            builder1.setTitle("Network Error");
            builder1.setCancelable(false);
            // Retry repeats the onResume steps, showing the progress dialog and then scheduling a
            // new fetch task; Cancel only dismisses the dialog.
            builder1.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	showDialog(DIALOG_MOVIES);
                	scheduleUpdatePageTask();
                }
            });
            builder1.setNegativeButton(
                    getResources().getString(R.string.label_cancel), null);
            dialog = builder1.create();
            break;
        case DIALOG_MOVIES:
            ProgressDialog dlg2 = new ProgressDialog(this);
            dlg2.setMessage(getResources().getString(R.string.loading));
            dlg2.setIndeterminate(true);
            dlg2.setCancelable(true);
            dlg2.setCanceledOnTouchOutside(true);
            dialog = dlg2;
            break;
        default:
            ProgressDialog dlg = new ProgressDialog(this);
            dlg.setMessage(getResources().getString(R.string.loading));
            dlg.setIndeterminate(true);
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
            dialog = dlg;
            break;
        }
        return dialog;
    }
	
	@Override
	public void onDestroy() {
		Logger.d("FlxMain", "MyRatedPage.onDestroy");
		super.onDestroy();
		if (timer != null) {
			// cancel stops future runs, and nulling the field makes scheduleUpdatePageTask skip
			// scheduling from then on.
			timer.cancel();
			timer.purge();
		}
		timer = null;
	}

	private void scheduleUpdatePageTask() {
	    TimerTask task = new TimerTask() {
	        public void run() {
					// Runs on the Timer thread 100 ms after scheduling; the user is refetched when
					// absent, when it has no list, or when the list is empty while ratingCount
					// reports ratings.
					if (null == user || null == user.ratedReviews || (user.ratedReviews.isEmpty() && user.ratingCount > 0)) {
						try {
							user = ProfileDao.fetchUser();
						} catch (DaoException dex) {
							Logger.e("FlxMain", "MyRatedPage.scheduleUpdatePageTask (failed to get user data)", dex);
							// A failed fetch leaves user null, which updateHandler then reports as
							// a network failure.
							user = null;
						}
					}
					
					if (null != user && null != user.id && (null == user.ratedReviews 
							|| (user.ratedReviews.isEmpty() && user.ratingCount > 0))) {
						try {
							user.ratedReviews = ProfileDao.getUserRatedReviews(user.id, 50);
						} catch (DaoException dex) {
							Logger.e("FlxMain", "MyRatedPage.scheduleUpdatePageTask (failed to get review data)", dex);
						}
					} 

					// The result is checked on the main thread, because this Handler was created
					// on the activity's main looper.
					updateHandler.sendEmptyMessage(0);
	        }
	    };
	    
	    if (timer != null) {
	    	timer.schedule(task, 100);
	    }
	}
	
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
    		Logger.d("FlxMain", "MyRatedPage.updateHandler");
			// Uses the same test as the fetch task, so a load still incomplete after both fetches
			// counts as a network failure.
			if (null == user || null == user.ratedReviews 
					|| (user.ratedReviews.isEmpty() && user.ratingCount > 0)) {
				// removeDialog drops the cached progress dialog, so the next showDialog builds a
				// fresh one through onCreateDialog.
				removeDialog(DIALOG_MOVIES);
				if (!isFinishing()) {
					showDialog(DIALOG_NETWORK_FAIL);
				}
			} else {
				updatePage();
			}
		}
	};
	
	private void updatePage() {
		if (null != user) {
			ArrayList<Object> data = new ArrayList<Object>();
			// Rows are ordered ad, user profile, then either every rated review or a single
			// no-ratings string, and MyRatedListAdapter casts each object by its row type.
			data.add(new AdView(this, "MoviesIveRated"));
			data.add(user);
			if (null != user.ratedReviews && !user.ratedReviews.isEmpty()) {
				data.addAll(user.ratedReviews);
			} else {
		    	//empty list
		    	data.add(getResources().getString(R.string.no_ratings));
			}
    		ListAdapter adapter = this.getListAdapter();
    		// The adapter is built only on the first call; later calls keep the existing adapter
    		// and only close the progress dialog and track the view.
    		if (null == adapter) {
	            findViewById(R.id.myReviewsTitle).setVisibility(View.INVISIBLE);
	            adapter = new MyRatedListAdapter(this, user, data);
	    		setListAdapter(adapter);
    		} 
    		removeDialog(DIALOG_MOVIES);
			Trackers.instance().track("/mymovies/rated", "My Rated Page for user:" + user.id);
		}
	}

}
