/*
 * Shows a grid of up to 50 photos for one movie and opens a scrolling gallery at the photo that is
 * tapped. onCreate looks the movie up through MovieDao by the id in the intent extras. Each
 * onResume logs a pageview and schedules a background task. That task loads the movie's photos
 * into mMovie.mPhotos and then messages updateHandler. On the UI thread, the handler either fills
 * the grid or, when the load left mPhotos null, shows a retry dialog whose Retry button schedules
 * the same task again.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.PhotoDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Photo;

public class MovieGalleryPage extends ElrorixActivity {
    private static final int DIALOG_NETWORK_FAIL = 1;
    /**
     * Upper bound on grid items: a movie with 80 photos shows only the first 50, and PHOTO_COUNT
     * then reports 50.
     */
    private static final int MAX_PHOTOS = 50;

    private Movie mMovie;
    /**
     * Created on the UI thread while the activity is constructed, so handleMessage runs there even
     * though the message is sent from the timer thread. A null mPhotos means the DAO call failed,
     * and the isFinishing check keeps a closing activity from showing the dialog.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "MovieGalleryPage.updateHandler");
            if (mMovie.mPhotos != null) {
                updatePage();
            } else if (!isFinishing()) {
                showDialog(DIALOG_NETWORK_FAIL);
            }
        }
    };

    private AdView mDefaultAd;
    /**
     * Holds the photos actually shown. updatePage fills it, and photoClickListener looks positions
     * up in it.
     */
    private ArrayList<Object> photos;
    private PhotosListAdapter mPhotosListAdapter;

    /**
     * Grid item clicks are forwarded to the item view itself, so the tap is handled by whatever
     * click listener that view carries, such as photoClickListener.
     */
    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            v.performClick();
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Expects a Photo in the view's tag. A view without a tag is ignored, and a tag of
            // another type would fail the cast.
            Photo photo = (Photo) v.getTag();
            if (photo != null) {
                int index = photos.indexOf(photo);
                // A photo not found in the list (indexOf returns -1) opens the gallery at the
                // first photo instead of passing a negative index.
                if (index < 0) {
                    index = 0;
                }
                Intent myIntent = new Intent("PHOTO", null, getApplicationContext(),
                        ScrollGalleryPage.class);
                myIntent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
                myIntent.putExtra("PHOTO_INDEX", index);
                myIntent.putExtra("PHOTO_COUNT", photos.size());
                myIntent.putExtra("title", mMovie.getProperty("title"));
                startActivity(myIntent);
            }
        }
    };
	
    @Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.movie_photos_page);
		createActionBar();
        mDefaultAd = (AdView) findViewById(R.id.adView);
        String movieTitle;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            mMovie = MovieDao.getMovie(movieId);
            // The DAO copy may lack a title. In that case the title from the intent is used and
            // stored on the movie, so later getTitle calls see it.
            movieTitle = mMovie.getProperty("title");
            if (movieTitle == null) {
                movieTitle = extras.getString("title");
                mMovie.setProperty("title", movieTitle);
            }
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
		Trackers.instance().track("/photo/gallery/movie", "Photo Gallery - Movie - " + mMovie.getTitle());
        // Photos are reloaded on every resume, not only the first one.
        scheduleUpdatePageTask();
        mDefaultAd.refreshAds();
    }

    @Override
    public void onDestroy() {
        mDefaultAd.destroy();
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_NETWORK_FAIL:
                AlertDialog.Builder networkFailAlert = new AlertDialog.Builder(this);
                networkFailAlert
                        .setMessage("The network connection failed. Press Retry to make another attempt.");
                networkFailAlert.setTitle("Network Error");
                // Not cancelable, so the user must choose Retry or Cancel. Cancel only closes the
                // dialog.
                networkFailAlert.setCancelable(false);
                networkFailAlert.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                scheduleUpdatePageTask();
                            }
                        });
                networkFailAlert.setNegativeButton(getResources().getString(
                        R.string.label_cancel), null);
                dialog = networkFailAlert.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

	private void scheduleUpdatePageTask() {
		TimerTask updatePageTask = new TimerTask() {
			@Override
			public void run() {
				long movieId = mMovie.getId();
				try {
				    // Runs on the timer thread. A DaoException is logged and turned into a null
				    // photo list, which updateHandler treats as a network failure.
				    mMovie.mPhotos = PhotoDao.getMoviePhotos(movieId);
				} catch (DaoException de) {
				    Logger.e("FlxMain", "MovieGalleryPage.scheduleUpdatePageTask:failed to get photos", de);
				    mMovie.mPhotos = null;
				}
				// Hands the result to the UI thread, because views may only be touched there.
				updateHandler.sendEmptyMessage(0);
			}
		};
		// When mPageTimer is null nothing is scheduled, so neither the grid nor the failure dialog
		// appears.
		if (mPageTimer != null) {
			mPageTimer.schedule(updatePageTask, 100);
		}
	}

	private void updatePage() {
	    if (mMovie != null) {
            if (mMovie.getTitle() != null) {
                setActionBarTitle(getString(R.string.photos) + " - " + mMovie.getTitle());
            }
	        if (mMovie.mPhotos != null) {
	            GridView galleryView = (GridView) findViewById(R.id.movie_photos);
                // The grid is filled only once. If it already has an adapter, photos reloaded by a
                // later resume or retry do not change what is shown.
                if (galleryView.getAdapter() == null) {
    	            photos = new ArrayList<Object>();
    	            for (int i = 0; i < mMovie.mPhotos.size() && i < MAX_PHOTOS; i++) {
    	                Object photo = mMovie.mPhotos.get(i);
    	                photos.add(photo);
    	            }
    	            mPhotosListAdapter = new PhotosListAdapter(this, photos,
                            photoClickListener);
    	            galleryView.setAdapter(mPhotosListAdapter);
    	            galleryView.setOnItemClickListener(photoItemClickListener);
                    galleryView.setClickable(true);
                }
            }
		}
	}
}
