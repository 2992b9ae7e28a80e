/*
 * Shows a full-screen, swipeable photo gallery in a ViewPager for a movie, an actor or a
 * caller-supplied list of photos, with caption, title bar and ad overlays that a tap toggles. A
 * generic list comes through the shared ObjectHolder. Movie and actor photos are fetched by a task
 * scheduled in scheduleUpdatePageTask, which posts to updateHandler, which then calls updatePage
 * or shows a retry dialog. updatePage installs an ImagePagerAdapter and a page listener that keeps
 * mPhotoIndex, the caption, the title and the tracking in step. mPhotoIndex survives recreation
 * through the saved state and is used by the menu to save the current photo through MediaHelper.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.analytics.TrackerBuilder;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.VersionedViewHelper;
import com.elrorix.android.view.GalleryViewPager;
import com.elrorix.android.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.PhotoDao;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Photo;
import net.elrorix.android.util.MediaHelper;

/**
 * Image gallery using the ViewPager.
 */
public class ScrollGalleryPage extends ElrorixActivity {

    /**
     * Dialog ids passed to showDialog and turned into dialogs by onCreateDialog; they only need to
     * be distinct from each other.
     */
    private static final int DIALOG_ERROR_LOAD_ID = 1;
    private static final int DIALOG_SAVE_PHOTO = 3;
    private static final int DIALOG_SAVE_ERROR = 4;
    /**
     * Header label taken from the movie title, the actor name or the KEY_TITLE extra; trackPhoto
     * sends it as the screen and entity name.
     */
    private String originalHeaderText;

    /**
     * The type selects which DAO query scheduleUpdatePageTask runs and which tracking path
     * trackPhoto takes; the generic type has neither, so its photos can only come from
     * ObjectHolder.
     */
    static private final int TYPE_MOVIE = 0;
    static private final int TYPE_ACTOR = 1;
    private static final int TYPE_GENERIC = 2;

    /**
     * Stays generic when there are no extras or none of the expected keys, leaving an empty list
     * that leads to the load error dialog.
     */
    private int mType = TYPE_GENERIC;
    /**
     * Replaced as a whole by the load task or by the holder's list, never edited in place; an
     * empty list in onResume triggers a load.
     */
    private List<Photo> mPhotos = new ArrayList<Photo>(); // the photos that
    // should be
    // viewable
    private long mLastPhotoTime = 0;
    /**
     * -1 means no page chosen yet; the first updatePage copies mStartPhotoIndex, and later calls
     * keep the current value, including one restored from saved state.
     */
    private int mPhotoIndex = -1;

    private TextView mCaption;
    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;
    private GalleryViewPager mGallery;
    // index of the photo to show first
    private int mStartPhotoIndex;

    private long mMovieId;
    private long mActorId;

    // tracker
    private Photo mTrackSavePhoto; // "this photo is being saved"
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the overlay action bar has
        // to be asked for at this point.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.gallery);
        createActionBar();
        setActionBarTitle(R.string.gallery_page);
        mCaption = (TextView) findViewById(R.id.photo_caption);
        mTopLayout = (RelativeLayout) findViewById(R.id.top_bar_view);
        mBottomLayout = (RelativeLayout) findViewById(R.id.caption_text_view);
        mStickyBottomAd = (BannerAdView) findViewById(R.id.banner_ad_view);
        mGallery = (GalleryViewPager) findViewById(R.id.gallery);

        // The page opens in immersive mode with every overlay hidden; the gallery click listener
        // in updatePage toggles them back.
        mTopLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mCaption.setVisibility(View.GONE);
        hideActionBar();
        VersionedViewHelper.dimSystemNavigation(this);

        Bundle extras = getIntent().getExtras();
        Logger.d("FlxMain", "ScrollGalleryPage.onCreate");
        if (extras != null) {
            // getInt returns 0 when PHOTO_INDEX is absent, and negative values are clamped to 0.
            mStartPhotoIndex = extras.getInt("PHOTO_INDEX");
            if (mStartPhotoIndex < 0) {
                mStartPhotoIndex = 0;
            }
            // find out what type we are using
            if (extras.containsKey("net.elrorix.android.EXTRA_MOVIE_ID")) {
                mType = TYPE_MOVIE;
                mMovieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
                // A title passed in the extras overrides the stored movie property, so the header
                // shows the caller's title when one is given.
                final Movie movie = MovieDao.getMovie(mMovieId);
                 
                // re-fill movie properties by using extras
                String[] keys = new String[] {"title"};
                for (String key : keys) {
                	if (extras.containsKey(key)) {
                		String value = extras.getString(key);
                		if (value != null) {
                			movie.setProperty(key, value);
                		}
                	}
                }
                originalHeaderText = movie.getProperty("title");
                // The sticky banner ad is targeted using the movie.
                DfpAdHelper.DfpCustomTarget dfpTarget = new DfpAdHelper.DfpCustomTarget(movie);
                mStickyBottomAd.dfpCustomTarget = dfpTarget;
            } else if (extras.containsKey("ACTOR_ID")) {
                mType = TYPE_ACTOR;
                // Only the actor name is carried forward, into originalHeaderText; the photos
                // themselves are loaded later by mActorId.
                Actor actor = new Actor();
                mActorId = extras.getLong("ACTOR_ID");
                actor.id = mActorId;
                actor.name = extras.getString("ACTOR_NAME");
                actor.photos = new ArrayList<Photo>();
                originalHeaderText = actor.name;
            } else if (extras.containsKey("KEY_GENERIC_GALLERY")) {
                mType = TYPE_GENERIC;
                // If the holder has no KEY_PHOTOS list, mPhotos stays empty and onResume schedules
                // a load. For the generic type that load fetches nothing, so updateHandler shows
                // the network error dialog.
                List<Photo> photos = (List<Photo>) ObjectHolder.instance().get("KEY_PHOTOS");
                if (photos != null) {
                    mPhotos = photos;
                }
                originalHeaderText = extras.getString("KEY_TITLE");
            }
            Logger.d("FlxMain", "ScrollGalleryPage.onCreate mType:" + mType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "ScrollGalleryPage.onResume");
        // Each resume sends a screen view before the page is built; page changes later send their
        // own views.
        trackPhoto();
        // With no photos yet, a load is scheduled; otherwise the adapter is rebuilt right away at
        // the current mPhotoIndex.
        if (mPhotos.isEmpty()) {
            scheduleUpdatePageTask();
        } else {
            updatePage();
        }
        if (ElrorixApplication.triggerPosterToast()) {
            Toast.makeText(this, R.string.poster_gallery_tip,
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onDestroy() {
        // The banner ad is released before the activity is torn down.
        mStickyBottomAd.destroy();
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ERROR_LOAD_ID:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The network connection failed. Press Retry"
                    + " to make another attempt.");
            builder.setTitle("Network Error");
            // Not cancelable, so Back cannot close it; Retry schedules another load, and Cancel
            // only dismisses it, leaving the gallery empty.
            builder.setCancelable(false);
            builder.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            scheduleUpdatePageTask();
                        }
                    });

            builder.setNegativeButton(getResources().getString(
                    R.string.cancel), null);
            AlertDialog alert = builder.create();
            dialog = alert;
            break;
        case DIALOG_SAVE_PHOTO:
            AlertDialog.Builder builderSavePhoto = new AlertDialog.Builder(this);
            builderSavePhoto
                    .setMessage("The image was saved to your gallery.");
            builderSavePhoto.setTitle("Image Saved");
            builderSavePhoto.setCancelable(true);
            builderSavePhoto.setNegativeButton("OK", null);

            AlertDialog alertSaveSuccess = builderSavePhoto.create();
            dialog = alertSaveSuccess;
            break;
        case DIALOG_SAVE_ERROR:
            AlertDialog.Builder builderSaveError = new AlertDialog.Builder(this);
            builderSaveError
                    .setMessage("We're sorry, we were unable to save the "
                            + "image.");
            builderSaveError.setTitle("Save Image Error");
            builderSaveError.setCancelable(true);
            builderSaveError.setNegativeButton("OK", null);

            AlertDialog alertSaveError = builderSaveError.create();
            dialog = alertSaveError;
            break;
        default:
            // Ids not handled here go to the superclass.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Attempt to grab the photos for the movie or actor.
     */
    private void scheduleUpdatePageTask() {
        // The DAO call is chosen by mType, and the generic type leaves mPhotos untouched. On
        // DaoException the list keeps its previous value, and the message is sent in every case,
        // so updateHandler decides between building the page and showing the error.
        Runnable loadPhotoTask = new Runnable() {
            public void run() {
                try {
                    switch (mType) {
                        case TYPE_MOVIE:
                            mPhotos = PhotoDao.getMoviePhotos(mMovieId);
                            break;
                        case TYPE_ACTOR:
                            mPhotos = PhotoDao.getActorPhotos(mActorId);
                            break;
                    }
                } catch (DaoException de) {
                    Logger.e("FlxMain", "ScrollGalleryPage.scheduleUpdatePageTask:failed to get photos", de);
                }
                // update page
                updateHandler.sendEmptyMessage(0);
            }
        };
        // Runs the load through the component thread helper after a 100 ms delay.
        components().threadHelper().schedule(loadPhotoTask, 100);
    }

    /**
     * After loading the photos, set up the content views.
     */
    private void updatePage() {
        // Does nothing while there are no photos; the adapter and listeners are only set up for a
        // non-empty list.
        if (!mPhotos.isEmpty()) {
            if (mPhotoIndex == -1) {
                mPhotoIndex = mStartPhotoIndex;
            }

            // Load images into the gallery
            mGallery.setAdapter(new ImagePagerAdapter(this, mPhotos));

            // Toggle the overlays on click
            mGallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The top bar's visibility stands for the state of all three overlays, which
                    // are always shown or hidden together.
                    if (mTopLayout.getVisibility() == View.VISIBLE) {
                        mTopLayout.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.GONE);
                        mCaption.setVisibility(View.GONE);
                        hideActionBar();
                        VersionedViewHelper.dimSystemNavigation(ScrollGalleryPage.this);
                        mGallery.invalidate();
                    } else {
                        // refresh ad when showing the overlays
                        if(!mStickyBottomAd.isRefreshed()) {
                            refreshSticky();
                        }
                        mTopLayout.setVisibility(View.VISIBLE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mCaption.setVisibility(View.VISIBLE);
                        showActionBar();
                        VersionedViewHelper.showSystemNavigation(ScrollGalleryPage.this);
                        mGallery.postInvalidate();
                        mGallery.invalidate();
                    }
                }
            });

            // Update caption and title when the selected page changes
            ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Only track if the gallery actually moved
                    if (mPhotoIndex != position) {
                        trackPhoto();
                    }
                    mPhotoIndex = position;
                    // Ignores positions past the end of the list, so the caption and title are
                    // left unchanged for them.
                    if (mPhotos.size() > position) {
                        Photo photo = mPhotos.get(position);
                        StringBuilder sb = new StringBuilder();
                        // Caption and description each count only when longer than one character
                        // and are joined with " - ", for example caption "Poster" and description
                        // "Teaser" give "Poster - Teaser". The title then shows a 1-based count:
                        // index 2 in a list of 5 gives the gallery title followed by " - 3 of 5".
                        if (photo.caption != null
                                && photo.caption.length() > 1) {
                            sb.append(photo.caption);
                        }
                        if (photo.description != null
                                && photo.description.length() > 1) {
                            if (sb.length() > 0) {
                                sb.append(" - ");
                            }
                            sb.append(photo.description);
                        }
                        if (sb.length() > 0) {
                            mCaption.setText(sb.toString());
                        } else {
                            mCaption.setText("");
                        }
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - mLastPhotoTime > 1000) {
                        }
                        mLastPhotoTime = nowTime;
                        // update title
                        ScrollGalleryPage.this
                        .setActionBarTitle(getString(R.string.gallery_page)
                        + " - "
                        + (mPhotoIndex + 1)
                        + " of "
                        + mPhotos.size());
                    }
                }
            };
            // The listener is attached before the current item is set, so a page change caused by
            // setCurrentItem is reported to it.
            mGallery.setOnPageChangeListener(pageListener);
            // Restore the state
            mGallery.setCurrentItem(mPhotoIndex);
            // Called directly so the caption, title and mPhotoIndex are filled in even when
            // setCurrentItem reports no page change.
            pageListener.onPageSelected(mPhotoIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page under the same key the intent uses for the start index.
        outState.putInt("PHOTO_INDEX", mPhotoIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate and before onResume, so updatePage keeps this index instead of
        // mStartPhotoIndex; a saved -1 still falls back to the start index.
        mPhotoIndex = savedInstanceState
                .getInt("PHOTO_INDEX");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_options_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so a finishing activity reports the item as handled without acting on
        // it.
        boolean success = true;
        if (!isFinishing()) {
            // Needs a loaded photo at a valid index; otherwise, whatever the item, the network
            // error dialog is shown.
            if (mPhotoIndex >= 0 && mPhotos.size() > mPhotoIndex) {
                Photo photo =  mPhotos.get(mPhotoIndex);
                switch (item.getItemId()) {
                case R.id.save_photo:
                    components().gaTracker().track("/photo/save",
                            "galleryUrl:" + photo.galleryUrl);
                    // tracker save photo
                    mTrackSavePhoto = photo;
                    // The photo is remembered for onActivityResult. The save result arrives as a
                    // message whose what value is 1 on success, and any other value shows the
                    // error dialog.
                    MediaHelper.savePhoto(photo, this, new Handler(
                            new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 1) {
                                        showDialog(ScrollGalleryPage.DIALOG_SAVE_PHOTO);
                                    } else {
                                        showDialog(ScrollGalleryPage.DIALOG_SAVE_ERROR);
                                    }
                                    return true;
                                }
                            }));
                    break;
                default:
                    // Items other than save go to the superclass.
                    success = super.onOptionsItemSelected(item);
                    break;
                }
            } else {
                showDialog(DIALOG_ERROR_LOAD_ID);
            }
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded together with the last photo chosen for saving, which
        // is null if none was saved yet.
        MediaHelper.onActivityResult(this, requestCode, resultCode, data, mTrackSavePhoto);
    }

    /**
     * Sends a screen view for movie or actor galleries only; generic galleries are not tracked
     * here.
     */
    private void trackPhoto() {
        switch (mType) {
        case TYPE_MOVIE:
            components().gaTracker().trackCustomScreenView(
                 "/photo/fullscreen/movie", "ScrollGalleryPage:" + originalHeaderText,
                 new TrackerBuilder().movieId(mMovieId).movieName(originalHeaderText).build());
            break;
        case TYPE_ACTOR:
            components().gaTracker().trackCustomScreenView(
                 "/photo/fullscreen/actor", "ScrollGalleryPage:" + originalHeaderText,
                 new TrackerBuilder().actorId(mActorId).actorName(originalHeaderText).build());
            break;
        }
    }

    /**
     * Each page is a new TouchImageView that holds one photo's full-size image. The adapter keeps
     * the list it was given, so a later replacement of the activity's mPhotos only shows up
     * through a new adapter from updatePage.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private final List<Photo> mPhotos;
        private final Context mContext;
        /**
         * Position of the last page created, used to guess the direction of travel for
         * prefetching; it is -1 before the first page.
         */
        private int lastPosition;

        public ImagePagerAdapter(Context c, List<Photo> photos) {
            mContext = c;
            this.mPhotos = photos;
            lastPosition = -1;

            TypedArray attr = ScrollGalleryPage.this.obtainStyledAttributes(
                    R.styleable.Gallery1);
            attr.recycle();
            // Prefetches every thumbnail, starting at the farthest distance from the start index
            // and working inward. With 5 photos and start 1, maxAtEdge is 3 and the order is 4, 3,
            // 0, 2, 1.
            int len = mPhotos.size();
            int maxAtEdge = Math.max(mStartPhotoIndex, len-1 - mStartPhotoIndex);
            for (int i = maxAtEdge; i >= 0; i--) {
                int startLeft = mStartPhotoIndex - i;
                int startRight = mStartPhotoIndex + i;
                // The i != 0 check stops the start photo from being requested twice, because at
                // distance 0 left and right are the same index.
                if (startLeft >= 0 && i != 0) {
                    Photo photoLeft = mPhotos.get(startLeft);
                    components().imageWrapper().prefetch(
                            photoLeft.thumbnailUrl);
                }
                if (startRight < len) {
                    Photo photoRight = mPhotos.get(startRight);
                    components().imageWrapper().prefetch(
                            photoRight.thumbnailUrl);
                }
            }
        }

        public int getCount() {
            // The count comes from the adapter's own list, not from the activity field.
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view created in instantiateItem is itself the page key, so they match by
            // identity.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The new view is added to the pager container and returned as the key that
            // destroyItem later removes.
            View view = createImageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Prefetches the full-size neighbour in the direction pages are being created. For the
         * first page (lastPosition -1) both neighbours are prefetched, while going from 3 to 2
         * prefetches only index 1.
         */
        private View createImageView(int position) {
            ImageView view = new TouchImageView(mContext, mGallery);
            view.setBackgroundColor(0xFF000000);
            view.setPadding(2, 0, 2, 0);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            try {
                Photo photo = mPhotos.get(position);

                if (lastPosition == -1 || lastPosition > position) {
                    if (position - 1 >= 0) {
                        Photo photoLeft = mPhotos.get(position - 1);
                        // Pre-fetch to the cache
                        if (photoLeft != null) {
                            components().imageWrapper().prefetch(
                                    photoLeft.galleryUrl);
                        }
                    }
                }

                if (lastPosition == -1 || lastPosition < position) {
                    // Pre-fetch to the cache
                    if (position + 1 < mPhotos.size()) {
                        Photo photoRight = mPhotos.get(position + 1);
                        if (photoRight != null) {
                            components().imageWrapper().prefetch(
                                    photoRight.galleryUrl);
                        }
                    }
                }

                // Shows default_detail until the full-size image has loaded.
                components().imageWrapper().
                        loadInto(photo.galleryUrl, view, R.drawable.default_detail);
            } catch (IndexOutOfBoundsException iobe) {
                // mPhotos may have been cleared in the meantime
                Logger.w("FlxMain", "ScrollGalleryPage.getView (mPhotos was cleared)");
            }

            // Updated even when the index lookup failed, in which case the view is returned
            // without an image.
            lastPosition = position;
            return view;
        }

    }
    
    /**
     * Created during field setup, so it handles messages on the thread that builds the activity.
     * It either builds the page or shows the retry dialog, skipping the dialog when the activity
     * is finishing and no longer has a window to show it in.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "MovieGalleryPage.updateHandler");
            if (!mPhotos.isEmpty()) {
                updatePage();
            } else if (!isFinishing()) {
                showDialog(DIALOG_ERROR_LOAD_ID);
            }
        }
    };

}
