/*
 * Shows up to 100 photos for the chosen filter in a grid, fetched in the background and drawn from
 * a handler. onResume clears photos and schedules a TimerTask on the activity's page timer. The
 * task fetches through PhotoDao, stores the result in the shared photos field and messages
 * updateHandler, which either builds the grid adapter or offers a Retry dialog. Tab clicks set
 * mNavSelect and rerun onResume, so updateHeader swaps the filter before a new fetch. Tapping a
 * photo opens the scroll gallery at that photo's position for the same filter.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubNavBar;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.PhotosListAdapter;
import net.elrorix.android.R;
import net.elrorix.android.ScrollGalleryPage;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.PhotoDao;
import net.elrorix.android.model.Photo;

/**
 * Fragment showing a grid of top photos, filtered by the tab selected in the sub-nav bar.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PhotoGalleryFragment extends ElrorixFragment {
	private SubNavBar mNavbar;
	/**
	 * Id of the last clicked sub-nav button. It is zero until a tab is clicked, which matches no
	 * case in updateHeader, so the filter from the arguments stays in effect.
	 */
	private int mNavSelect;
	public static final String KEY_PHOTO_FILTER = "KEY_PHOTO_FILTER";
	/**
	 * Filter passed to PhotoDao and to the gallery intent. Fetch tasks also compare against it to
	 * tell whether their result is still wanted.
	 */
	private String filter;
	/**
	 * Fetched photos. Null means not loaded yet, reset, or the fetch failed, and the task only
	 * fetches while it is null.
	 */
	private ArrayList<Photo> photos;
	/**
	 * Capped copy that backs the grid adapter. The click handler looks photos up in it to get the
	 * gallery start index.
	 */
	private ArrayList<Object> topPhotos;
	private static final int DIALOG_NETWORK_FAIL = 1;
	private static final int DIALOG_PHOTOS = 2;
	private static final int MAX_PHOTOS = 100;
	private Dialog mLoadingDialog;
	public static PhotoGalleryFragment newInstance(Bundle bundle) {
		PhotoGalleryFragment f = new PhotoGalleryFragment();
		f.setArguments(bundle);
		return f;
	}

	/** Inflates the page and adds the sub-nav bar for the photo filters. */
	@Override
	 public View onCreateView(LayoutInflater inflater,
	           ViewGroup container, 
	           Bundle savedInstanceState){
	    	Logger.d("FlxMain", "PhotoGalleryFragment.onCreateView");
	    	
	    	View v = inflater.inflate(R.layout.top_photos_page, null);;
	        Bundle bundle = this.getArguments();
	        if (bundle != null) {
	        	// A missing or empty filter falls back to "random".
	        	filter = bundle.getString("KEY_PHOTO_FILTER");
	        	if (filter == null || filter.length() <= 0) {
	        		filter = "random";
	        	}
	        	mNavbar = new SubNavBar(getActivity());
	        	mNavbar.load(headerClickListener, R.string.label_top_actress_photos, R.string.label_top_actor_photos,
						R.string.label_top_movie_photos);
	        	mNavbar.setSelectedButton(R.id.subnavbar_button1);
				LinearLayout rl = (LinearLayout) v.findViewById(R.id.top_photos_layout);
				rl.addView(mNavbar, 1);
				updateHeader();
	        }
		return v;
	}

	@Override 
	public void onResume() {
		super.onResume();
		mNavbar.setSelectedButton(mNavSelect);
		updateHeader();		
	    Logger.d("FlxMain", "PhotoGalleryPage.onCreate" );
		// Clearing photos forces the scheduled task to fetch again rather than reuse the previous
		// filter's list.
		photos = null;
		scheduleUpdatePageTask();
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		switch (dialogId) {
		case DIALOG_NETWORK_FAIL:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("The network connection failed. Press Retry to make another attempt.");
			builder.setTitle("Network Error");
			builder.setCancelable(false);
			builder.setPositiveButton("Retry", this.networkRetry);
			builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
			return builder.create();
		case DIALOG_PHOTOS:
			ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(true);
			return pd;
		default:
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(true);
			return pd;
		}
	}
	
	private DialogInterface.OnClickListener networkRetry = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// The dialog is kept in mLoadingDialog so updateHandler dismisses it once the retried
			// fetch reports back.
			mLoadingDialog = onCreateDialog(DIALOG_PHOTOS);
			mLoadingDialog.show();
			scheduleUpdatePageTask();
		};
	};
	
	private Handler updateHandler = new Handler() {
		// Returns early when the fragment is detached or being removed, so no views or dialogs are
		// touched.
		public void handleMessage(Message msg) {
			Main main = (Main)getActivity();
			if (main == null || isRemoving()) {
				return;
			}
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			Logger.d("FlxMain", "PhotoGalleryPage.updateHandler");
			// A null list here means the fetch threw a DaoException, so the user is offered Retry
			// instead.
			if (photos != null) {
				updatePage();
			} else if (main != null && !main.isFinishing()) {
				onCreateDialog(DIALOG_NETWORK_FAIL).show();
			}
		};
	};

	private void scheduleUpdatePageTask() {
		// Captured so a fetch that finishes after the tab changed can be recognised. For example,
		// a "top-actors" result arriving once filter is "top-movies" is dropped without messaging
		// the handler.
		final String taskFilter = filter;
		TimerTask updatePageTask = new TimerTask() {
			@Override
			public void run() {
				Main main = (Main)getActivity();
				if (main != null && !isRemoving()) {
					if (photos == null) {
						ArrayList<Photo> fetched;
						try {
							fetched = PhotoDao.getTopPhotos(taskFilter);
						} catch (DaoException de) {
							Logger.e("FlxMain", "PhotoGalleryPage.scheduleUpdatePageTask:failed to get photos", de);
							fetched = null;
						}					
						if (!taskFilter.equals(filter)) {
							return;
						}
						photos = fetched;
					}
					// Also sent when photos was already set, which just redraws the existing list.
					updateHandler.sendEmptyMessage(0);		
				}
			}
		};
		// Runs the task after 100 ms on the activity's shared timer; nothing is scheduled when
		// that timer is null.
		if (((Main)getActivity()).mPageTimer != null) {
			((Main)getActivity()).mPageTimer.schedule(updatePageTask, 100);
		}
	}
	
	private void updatePage() {
		//TODO: check for no photos available, currently just shows blank page
			if (photos != null) {
				GridView moreTops = (GridView) getView().findViewById(R.id.top_photos);				
				topPhotos = new ArrayList<Object>();
				// Copies at most MAX_PHOTOS entries: a 250-photo result shows the first 100, a
				// 30-photo result shows all 30.
				for (int i = 0; i < photos.size() && i < MAX_PHOTOS; i++) {
					Object photo = photos.get(i);
					topPhotos.add(photo);
				}				
				moreTops.setAdapter(new PhotosListAdapter(getActivity(), topPhotos ,photoClickListener));
				moreTops.setOnItemClickListener(photoItemClickListener);
				moreTops.setClickable(true);
				moreTops.setFocusable(true);
				moreTops.setFocusableInTouchMode(true);
				trackPage();
			}
	}
	
	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Forwards the grid item click to the item view's own click handling.
			v.performClick();
		}
    };
    
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Photo photo = (Photo) v.getTag();
			if (photo != null) {
				// indexOf relies on Photo equality; a photo that is not found falls back to the
				// first position.
				int photoIndex = topPhotos.indexOf(photo);
				if(photoIndex < 0) photoIndex = 0;
				Trackers.instance().track("/photo/gallery/"+filter, "Top Photo Page for photo:"+photo.thumbnailUrl);
				Intent photoPageIntent = new Intent("TOP_PHOTO", null,
						getActivity(), ScrollGalleryPage.class);
				photoPageIntent.putExtra(KEY_PHOTO_FILTER, filter);
				photoPageIntent.putExtra("PHOTO_INDEX",
						photoIndex);
				PhotoGalleryFragment.this.startActivity(photoPageIntent);
			}
		}    	
    };
    
    
	/**
	 * Maps the selected tab id to a filter string; any other id leaves filter as it was.
	 */
	private void updateHeader() {
		switch (mNavSelect) {
		case R.id.subnavbar_button1:
			filter = "top-actresses";
			break;
		case R.id.subnavbar_button2:
			filter = "top-actors";
			break;
		case R.id.subnavbar_button3:
			filter = "top-movies";
			break;
		}
	}

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Storing the id and rerunning onResume reselects the button, remaps the filter and
			// refetches.
			mNavSelect = v.getId();
			PhotoGalleryFragment.this.onResume();
		}
	};
	
	public static int getFlixFragId () {
		return 120;
	}

	@Override
	public void trackPage() {
		Trackers.instance().track("/photos/"+filter, "Top Photos Page for filter:"+filter);
		
	}
	
}
