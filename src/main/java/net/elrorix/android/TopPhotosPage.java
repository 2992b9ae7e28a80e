/*
 * Shows up to 100 top photos in a grid, chosen by a filter string that a three-button sub-nav bar
 * sets to actresses, actors or movies. Each resume maps the selected button to a filter, clears
 * the photo list and schedules a timer task that fetches for that filter off the main thread. The
 * task then messages a main-thread handler, which either fills the grid or shows a retry dialog
 * when the fetch produced nothing. Tapping a photo opens a scrolling gallery at that photo's index
 * with the same filter. Tab switches rerun the resume path.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubNavBar;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.PhotoDao;
import net.elrorix.android.model.Photo;

public class TopPhotosPage extends ElrorixActivity {

    private static final int DIALOG_NETWORK_FAIL = 1;

    /**
     * Cap on grid items: a fetch of 150 photos shows the first 100.
     */
    private final static int MAX_PHOTOS = 100;
    /**
     * Extra key for the filter, read here from the launching intent and passed on to
     * ScrollGalleryPage.
     */
    public static final String KEY_PHOTO_FILTER = "KEY_PHOTO_FILTER";
    private SubNavBar navBar;
    private int mNavSelect;

    /**
     * Null means not yet fetched or the fetch failed; the update task fetches only while it is
     * null.
     */
    private ArrayList<Photo> photos;
    /**
     * The capped copy given to the adapter; photo indexes sent to the gallery are positions in
     * this list.
     */
    private ArrayList<Object> topPhotos;
    /**
     * Filter for the current fetch; the update task compares against it to drop results for an
     * outdated filter.
     */
    private String filter;

    private AdView mDefaultAd;

    /**
     * Runs on the main thread after the timer task; a null list here means the fetch failed, so
     * the network dialog is shown unless the activity is finishing.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Logger.d("FlxMain", "PhotoGalleryPage.updateHandler");
            if (photos != null) {
                updatePage();
            } else {
                if (isFinishing() == false) {
                    showDialog(DIALOG_NETWORK_FAIL);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwards a grid item click to the cell view's own click handling.
            view.performClick();
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Photo photo = (Photo) view.getTag();
            if (photo != null) {
                // A photo not found gives -1, which becomes 0 so the gallery opens at the first
                // photo.
                int index = topPhotos.indexOf(photo);
                if (index < 0) {
                    index = 0;
                }
                Trackers.instance().track("/photo/gallery/" + filter, "Top Photo Page for photo:" + photo.thumbnailUrl);
                Intent intent = new Intent("TOP_PHOTO", null, getApplicationContext(), ScrollGalleryPage.class);
                intent.putExtra(KEY_PHOTO_FILTER, filter);
                intent.putExtra("PHOTO_INDEX", index);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Rerunning onResume maps the new id to a filter, clears the photos, starts a new
            // fetch and refreshes the ad.
            mNavSelect = view.getId();
            onResume();
        }
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Logger.d("FlxMain", "PhotoGalleryPage.onCreate");
        setContentView(R.layout.top_photos_page);
        findViewById(R.id.photos_filter_title).setVisibility(View.GONE);
        createActionBar();
        setActionBarTitle(R.string.top_photos);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filter = extras.getString(KEY_PHOTO_FILTER);
            // A missing or empty filter extra falls back to "random"; the nav bar is built only
            // when the intent has extras.
            if (filter == null || filter.length() <= 0) {
                filter = "random";
            }
            navBar = new SubNavBar(this);
            navBar.load(headerClickListener, R.string.label_top_actress_photos, R.string.label_top_actor_photos, R.string.label_top_movie_photos);
            navBar.setSelectedButton(R.id.subnavbar_button1);
            ((LinearLayout) findViewById(R.id.top_photos_layout)).addView(navBar, 1);
        }
        mDefaultAd = (AdView) findViewById(R.id.adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navBar.setSelectedButton(mNavSelect);
        // Runs before the list is cleared and the task scheduled, so the task captures the new
        // filter. If the selection matches no button, the filter keeps its earlier value.
        updateFilter();
        // Clearing forces a refetch on every resume.
        photos = null;
        scheduleUpdatePageTask();
        mDefaultAd.refreshAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LISTSTATE_NAV", mNavSelect);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored before onResume, so the saved tab decides the filter.
        mNavSelect = savedInstanceState.getInt("LISTSTATE_NAV");

    }

    @Override
    public void onDestroy() {
        mDefaultAd.destroy();
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        Dialog theDialog;
        switch (dialogId) {
        case DIALOG_NETWORK_FAIL:
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("The network connection failed. Press Retry to make another attempt.");
            alertBuilder.setTitle("Network Error");
            // Not cancelable, so only Retry or Cancel closes it; Cancel leaves the grid as it was.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The list is still null here, so the scheduled task fetches again with the
                    // current filter.
                    scheduleUpdatePageTask();
                }
            });
            alertBuilder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
            theDialog = alertBuilder.create();

            break;
        default:
            theDialog = super.onCreateDialog(dialogId);
            break;
        }
        return theDialog;

    }

    private void scheduleUpdatePageTask() {
        // The filter is captured when the task is scheduled, not when it runs.
        final String taskFilter = filter;
        TimerTask updatePageTask = new TimerTask() {
            public void run() {
                if (photos == null) {
                    ArrayList<Photo> fetched;
                    try {
                        fetched = PhotoDao.getTopPhotos(taskFilter);
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "PhotoGalleryPage.scheduleUpdatePageTask:failed to get photos", de);
                        fetched = null;
                    }
                    // If the filter changed during this fetch, the result is dropped and no update
                    // is posted; the list stays null for the newer task to fill.
                    if (!TextUtils.equals(taskFilter, filter)) {
                        return;
                    }
                    photos = fetched;
                }
                // Also reached when the list was already set, which redraws the grid without a
                // fetch.
                updateHandler.sendEmptyMessage(0);
            }
        };
        if (mPageTimer != null) {
            mPageTimer.schedule(updatePageTask, 100);
        }
    }

    private void updatePage() {
        if (photos != null) {
            GridView galleryView = (GridView) findViewById(R.id.top_photos);
            // A new list and adapter are built on each update instead of changing the old ones.
            topPhotos = new ArrayList<Object>();
            for (int i = 0; i < photos.size() && i < MAX_PHOTOS; i++) {
                Object object = photos.get(i);
                topPhotos.add(object);
            }

            galleryView.setAdapter(new PhotosListAdapter(this, topPhotos, photoClickListener));
            galleryView.setOnItemClickListener(photoItemClickListener);
            galleryView.setClickable(true);
            galleryView.setFocusable(true);
            galleryView.setFocusableInTouchMode(true);
            Trackers.instance().track("/photos/" + filter, "Top Photos Page for filter:" + filter);
        }
    }

    private void updateFilter() {
        // Uses the same button ids as the sub-nav; an unmatched id leaves the filter unchanged.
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

}
