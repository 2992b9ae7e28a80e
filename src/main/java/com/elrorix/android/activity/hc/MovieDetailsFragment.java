/*
 * Shows the detail page for one movie or TV season: poster, photos, cast, scores, friend and
 * critic reviews, plus streaming, download and Netflix queue controls. onResume reads the
 * arguments once and draws the page with populatePage from what MovieDao returns for the id. It
 * then schedules a timer task that fetches full details and the user's review off the UI thread
 * and posts back through refreshHandler to redraw. Detail loads and Netflix calls run as
 * TimerTasks on the activity's mPageTimer and hand their results back through Handler fields,
 * since views may only be touched from the handler's thread. Download and playback choices go
 * through dialogs shown by the Main activity; for the download and delete dialogs the LockerRight
 * is parked in ObjectHolder under the dialog id until a button is pressed.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.NetflixQueueFragment;
import com.elrorix.android.activity.phone.ActorFragment;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.storage.ExternalStorage;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.view.DownloadPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.Elrorix;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.ScrollGalleryPage;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.NetflixDao;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixException;
import net.elrorix.android.model.NetflixTitleState;
import net.elrorix.android.model.Photo;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.Season;
import net.elrorix.android.model.User;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Fragment for the detail page and also the click listener for review rows, load-more panels,
 * trailer, showtimes, links, Netflix, GetGlue and episodes, dispatching on view id in onClick. It
 * assumes the hosting activity is Main, casting getActivity() to it for dialogs, fragment
 * navigation, image loading and the shared mPageTimer.
 */
@TargetApi(11)
public class MovieDetailsFragment extends ElrorixFragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; a RESULT_OK reply with it carries the user's new
     * comment and star rating.
     */
    final static int RESULTCODE_REVIEW = 1;
    final static int RESULT_CODE_FEED_PERMISSION = 2;
    /**
     * Number of rows each review section shows before a load-more panel appears; also the list
     * index the load-more cases in onClick start from.
     */
    private final int REVIEW_SUBSET_COUNT = 3;

    /**
     * Ids handled by onCreateDialog; the same values go in Message.what when asking Main to show
     * or remove this fragment's dialog.
     */
    private static final int DIALOG_NETFLIX_ACTION = 0;
    private static final int DIALOG_NETFLIX_EXCEPTION = 1;

    /**
     * Action codes stored in mNetflixMenuToAction. Each code is also the index of its label in the
     * R.array.dialog_netflix_action string array, so that array must list its labels in this
     * order.
     */
    private static final int NETFLIX_ACTION_CANCEL = 0;
    private static final int NETFLIX_ACTION_VIEW_QUEUE = 1;
    private static final int NETFLIX_ACTION_DVD_REMOVE = 2;
    private static final int NETFLIX_ACTION_DVD_ADD_TOP = 3;
    private static final int NETFLIX_ACTION_DVD_ADD_BOTTOM = 4;
    private static final int NETFLIX_ACTION_DVD_SAVE = 5;
    private static final int NETFLIX_ACTION_INSTANT_REMOVE = 6;
    private static final int NETFLIX_ACTION_INSTANT_ADD_TOP = 7;
    private static final int NETFLIX_ACTION_INSTANT_ADD_BOTTOM = 8;
    private static final int NETFLIX_ACTION_DVD_MOVE_TOP = 9;
    private static final int NETFLIX_ACTION_DVD_MOVE_BOTTOM = 10;
    private static final int NETFLIX_ACTION_INSTANT_MOVE_TOP = 11;
    private static final int NETFLIX_ACTION_INSTANT_MOVE_BOTTOM = 12;

    /**
     * Number of directors and actors populatePage draws; the rest are appended only when the
     * matching more panel is tapped.
     */
    private static final int MAX_DIRECTORS = 3;
    private static final int MAX_ACTORS = 3;

    /**
     * Upper bound on thumbnails added to the photo strip, whatever the size of mMovie.mPhotos.
     */
    private static final int MAX_PHOTOS = 15;

    /**
     * Starts playback of the current right. With the native DRM flag off, playback goes ahead
     * directly only if this right is fully downloaded and not downloading, or if DownloadHelper's
     * no-argument check reports no download in progress. For example, with a download reported in
     * progress and this right not on the device, the confirm dialog opens instead and only its
     * positive button plays.
     */
    private final View.OnClickListener watchNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (F.IS_NATIVE_HC_DRM_ENABLED) {
                Drm.manager().playMovie(right);
            } else {
                boolean isLocalPlayback = !DownloadHelper.isMovieDownloadInProgress(right.rightId)
                    && DownloadHelper.isDownloaded(right.rightId);
                if (isLocalPlayback || !DownloadHelper.isMovieDownloadInProgress()) {
                    Drm.manager().playMovie(right);
                } else {
                    ((Main) getActivity()).showDialog(1000000300,
                            watchNowConfirmDialogListener);
                }
            }
        }
    };

    /**
     * Acts only when this right is neither downloading nor downloaded. It checks that external
     * storage is writable, then that free space exceeds the asset's raw size, with a separate
     * error dialog for each failure. On success the right is stored in ObjectHolder under the
     * dialog id as a string before the confirm dialog opens.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!DownloadHelper.isMovieDownloadInProgress(right.rightId)
                    && !DownloadHelper.isDownloaded(right.rightId)) {
                if (ExternalStorage.isWriteable()) {
                    // Strict comparison: free space exactly equal to the asset size still counts
                    // as too little.
                    if (DownloadHelper.findRemainingSpace() > right.getDownloadAssetSizeRaw()) {
                        ObjectHolder.instance().put(String.valueOf(1000000200), right);
                        ((Main) getActivity()).showDialog(1000000200,
                                downloadConfirmDialogListener);
                    } else {
                        ((Main) getActivity()).showDialog(1000000205,
                                (DialogBuilder.DialogListener) null);
                    }
                } else {
                    ((Main) getActivity()).showDialog(1000000203,
                            (DialogBuilder.DialogListener) null);
                }
            }
        }
    };

    /**
     * Second button of the download panel: a running download is offered for cancelling, a
     * finished one for deleting; with neither, the tap does nothing.
     */
    private final View.OnClickListener downloadDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (DownloadHelper.isMovieDownloadInProgress(right.rightId)) {
                ((Main) getActivity()).showDialog(1000000201,
                        downloadCancelDialogListener);
            } else if (DownloadHelper.isDownloaded(right.rightId)) {
                // The right stays parked under this dialog id's key until
                // downloadDeleteDialogListener removes it on any button.
                ObjectHolder.instance().put(String.valueOf(1000000202), right);
                ((Main) getActivity()).showDialog(1000000202,
                        downloadDeleteDialogListener);
            }
        }
    };

    /**
     * Success reply from ProfileDao.canDownload. It closes the initializing dialog, then starts
     * the download only when the right reports more than zero downloads remaining and schedules a
     * streaming-panel refresh so the panel picks up the new state; a count of zero or less shows a
     * dialog instead.
     */
    private final Handler canDownloadSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != downloadInitDialog) {
                // dismiss can throw if the dialog's window is already gone; the exception is
                // printed so the rest of the handler still runs.
                try {
                    downloadInitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (right.getDownloadsRemain() > 0) {
                DownloadHelper.downloadMovie(right);
                delayedStreamingUiUpdate();
            } else {
                ((Main) getActivity()).showDialog(1000000204,
                        (DialogBuilder.DialogListener) null);
            }
        }
    };

    /**
     * Failure reply from ProfileDao.canDownload. It always closes the initializing dialog but
     * shows an error only for a DaoException payload; any other object in msg.obj is ignored.
     */
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != downloadInitDialog) {
                try {
                    downloadInitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, (Main) getActivity());
            }
        }
    };

    /**
     * Positive answer to the download-in-progress warning plays anyway; the other two buttons only
     * close the dialog.
     */
    private final DialogBuilder.DialogListener watchNowConfirmDialogListener = new DialogBuilder.DialogListener() {

        @Override
        public void onPositiveButtonClick(int id) {
            Drm.manager().playMovie(right);
        }

        @Override
        public void onNeutralButtonClick(int id) {
        }

        @Override
        public void onNegativeButtonClick(int id) {
        }
    };

    /**
     * Confirmed download: clears the ObjectHolder entry, records the event, then shows a progress
     * dialog while ProfileDao.canDownload checks the right. The dialog is created on the first
     * confirm and reused afterwards; canDownloadSuccessHandler or errorHandler closes it.
     */
    private final DialogBuilder.DialogListener downloadConfirmDialogListener = new DialogBuilder.DialogListener() {

        @Override
        public void onPositiveButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000200));
            Trackers.instance().trackEvent("/download", "Download", "Download", "Confirm");
            if (downloadInitDialog == null) {
                downloadInitDialog = new ProgressDialog((Main) getActivity());
                downloadInitDialog.setMessage(getResources().getString(R.string.initializing));
            }

            downloadInitDialog.show();
            // The dialog is shown before this call because both reply handlers dismiss it.
            ProfileDao.canDownload(canDownloadSuccessHandler, errorHandler, right);
        }

        @Override
        public void onNeutralButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000200));
        }

        @Override
        public void onNegativeButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000200));
        }
    };

    /**
     * Cancels this right's running download and refreshes the panel two seconds later so it
     * reflects the cancelled state.
     */
    private final DialogBuilder.DialogListener downloadCancelDialogListener = new DialogBuilder.DialogListener() {

        @Override
        public void onPositiveButtonClick(int id) {
            DownloadHelper.cancelMovieDownload(right.rightId);
            delayedStreamingUiUpdate();
            Trackers.instance().trackEvent("/download", "Download", "Download", "Cancel");

        }

        @Override
        public void onNeutralButtonClick(int id) {
        }

        @Override
        public void onNegativeButtonClick(int id) {
        }
    };

    /**
     * Deletes the downloaded file for this right; every button also drops the ObjectHolder entry
     * set before the dialog opened.
     */
    private final DialogBuilder.DialogListener downloadDeleteDialogListener = new DialogBuilder.DialogListener() {

        @Override
        public void onPositiveButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000202));
            DownloadHelper.deleteDownloadedMovie(right);
            delayedStreamingUiUpdate();
            Trackers.instance().trackEvent("/download", "Download", "Download", "Delete");
        }

        @Override
        public void onNeutralButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000202));
        }

        @Override
        public void onNegativeButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000202));
        }
    };

    /**
     * Target of delayedStreamingUiUpdate's timer task. It redraws only the watch and download
     * panels and skips when the fragment has no activity or is being removed, since
     * populateStreamingUi needs the view.
     */
    private final Handler populateStreamingUiHandler = new Handler() {

        public void handleMessage(Message msg) {
            Main main = (Main) getActivity();
            if ((main != null) && !isRemoving()) {
                populateStreamingUi();
            }
        }
    };

    /**
     * Argument keys read in readExtras: whether the id names a TV season, and which locker right,
     * if any, belongs to the title.
     */
    public static final String KEY_IS_SEASON = "KEY_IS_SEASON";
    public static final String KEY_RIGHT_ID = "KEY_RIGHT_ID";

    private LayoutInflater mLayoutInflater;
    /**
     * Id from the arguments, used both for the MovieDao lookup and for the detail fetch.
     */
    private long mMovieId;
    /**
     * The user's locker right for this title, or null when no right id was given, no user is
     * signed in, or the user lookup returns none. Null hides the streaming panels and allows
     * GetGlue to show.
     */
    private LockerRight right;
    /**
     * Null means the trailer flag has not been read yet; readExtras fills it once and keeps it
     * across later calls.
     */
    private Boolean mPlayTrailer = null;
    /**
     * The shown movie or season; set by readExtras, then replaced by each detail fetch in
     * ScheduleLoadMovieTask. While null, onClick returns at once and populatePage draws nothing.
     */
    private Movie mMovie;
    /**
     * The signed-in user's review of this title; the rating panel shows its stars when they are
     * non-zero.
     */
    private Review mReview;
    private boolean isSeason;
    private TextView watchNowPanel;
    private DownloadPanel downloadPanel;
    /**
     * Progress dialog shown while canDownload runs; created lazily by the confirm listener.
     */
    private ProgressDialog downloadInitDialog;
    /**
     * Kept as fields so the more listeners can append to these layouts after populatePage has run.
     */
    private RelativeLayout moreDirectorsLayout;
    private RelativeLayout moreActorsLayout;
    private LinearLayout directorsLayout;
    private LinearLayout actorsLayout;
    /**
     * Set in readExtras; true only when there is no locker right and the loaded Properties enable
     * GetGlue.
     */
    private boolean showGetGlue;
    /**
     * Set once the review screen returns a rating; stops later detail loads from replacing mReview
     * with the server's copy.
     */
    private boolean mFromRating = false;
    /**
     * Last title state fetched by ScheduleNetflixTitleState; written on the timer thread and read
     * by mNetflixTitleStateHandler.
     */
    private NetflixTitleState mNetflixTitleState;

    /**
     * Factory that stores the given arguments; they must hold the movie id and may hold
     * KEY_IS_SEASON, KEY_RIGHT_ID and the trailer flag.
     */
    public static MovieDetailsFragment newInstance(Bundle b) {
        MovieDetailsFragment fragment = new MovieDetailsFragment();
        fragment.setArguments(b);
        return fragment;

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Keeps the inflater so review rows and actor items can be built later from the same context.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = mLayoutInflater.inflate(R.layout.moviedetails_page, null);
        return view;

    }

    /**
     * Reads the arguments, takes the Movie or Season MovieDao returns for the id, looks up the
     * user's locker right, decides GetGlue visibility and draws the page. If MovieDao returns
     * null, populatePage returns early and the page waits for ScheduleLoadMovieTask, and
     * readExtras runs again on the next resume.
     */
    private void readExtras() {
        mMovieId = getArguments().getLong("net.elrorix.android.EXTRA_MOVIE_ID");
        isSeason = getArguments().getBoolean(KEY_IS_SEASON);
        long rightId = getArguments().getLong(KEY_RIGHT_ID);

        // getBoolean gives false when the trailer key is absent.
        if (null == mPlayTrailer) {
            mPlayTrailer = getArguments().getBoolean("net.elrorix.PLAY_TRAILER");
        }

        // The season flag picks which lookup runs; populateSeasonUi later casts mMovie to Season,
        // so the flag and the object's kind must agree.
        mMovie = (isSeason) ? MovieDao.getSeason(mMovieId) : MovieDao.getMovie(mMovieId);

        User user = AccountManager.instance().getUser();
        // getLong gives 0 for an absent key, so a missing right id skips the lookup and leaves
        // right unchanged.
        if ((null != user) && (rightId > 0)) {
            right = user.getLockerRightFromRightId(rightId);
        }

        Property property = Properties.instance().getProperties();
        // Computed before populatePage, which reads it; trackPage also uses it to count a GetGlue
        // impression.
        showGetGlue = right == null && property != null && property.isGetGlueEnabled;

        populatePage();
    }

    /**
     * readExtras runs only while no movie is held, so returning to the page keeps the current data
     * and only the network refresh below runs again. The load is scheduled 100 ms out on Main's
     * timer and redraws the page when it finishes.
     */
    public void onResume() {
        super.onResume();

        if (null == mMovie) {
            readExtras();
        }

        trackPage();

        ScheduleLoadMovieTask(100);
    }

    /**
     * Tracking path and title prefixes chosen by the season flag, giving for example
     * "/tv-season/info" or "/movie/info" in trackPage.
     */
    private String getGaTagPrefix() {
        return isSeason ? "/tv-season" : "/movie";
    }

    private String getGaTitlePrefix() {
        return isSeason ? "TV Season " : "Movie ";
    }

    /* rebuilds the view with data from the current movie */
    private void populatePage() {
        // Runs after readExtras and again after each detail load, so every section either resets
        // its views or, for the review lists, skips when already filled.
        Logger.d("FlxMain", "MovieDetailsFragment.populatePage()");
        if (null == mMovie) {
            Logger.d("FlxMain", "MovieDetailsFragment.populatePage() mMovie == null, skip return early from populatePage()");
            return;
        }

        // Without a view, before onCreateView or after the view is destroyed, there is nothing to
        // draw.
        View view = getView();
        if (view == null)
            return;

        String title;
        // The right's title takes precedence over the movie's; a null title leaves both title
        // views unchanged.
        if (right != null) {
            title = right.getTitle();
        } else {
            title = mMovie.getTitle();
        }

        if (null != title) {
            /* Top bar */
            TextView movieTitleView = (TextView) view.findViewById(R.id.moviedetails_moviename);
            movieTitleView.setText(title);

            TextView movieTitleView1 = (TextView) view.findViewById(R.id.moviedetails_moviename2);
            movieTitleView1.setText(title);
        }

        /* Rating panel */
        RelativeLayout ratingLayout = (RelativeLayout) view.findViewById(R.id.md_rating_layout);

        // Seasons have no rating panel. For movies, a saved review with non-zero stars shows the
        // small star image and the my-rating label, but only while a platform username is set;
        // otherwise the add-rating label shows.
        if (isSeason) {
            ratingLayout.setVisibility(View.GONE);
        } else {
            TextView ratingView = (TextView) view.findViewById(R.id.md_rating_panel);
            ratingView.setFocusable(true);
            ratingView.setOnClickListener(this);

            ImageView iv = (ImageView) view.findViewById(R.id.md_rating_image);
            if ((mReview != null) && (mReview.stars != 0.0) && (ElrorixApplication.getPlatformUsername() != null)) {
                iv.setVisibility(View.VISIBLE);
                // Star images are indexed in half-star steps: 3.5 stars gives index 7, and a
                // fractional 3.7 truncates 7.4 to 7.
                iv.setImageResource(Elrorix.RATING_SMALL_R[(int) (mReview.stars * 2)]);
                ratingView.setText(R.string.my_rating);
            } else {
                iv.setVisibility(View.GONE);
                ratingView.setText(R.string.add_rating);
            }
        }

        TextView showtimesTextView = (TextView) view.findViewById(R.id.md_showtimes_panel);
        // The showtimes panel follows the movie's isMIT flag; its click listener is attached
        // further down regardless.
        if (mMovie.isMIT) {
            showtimesTextView.setVisibility(View.VISIBLE);
        } else {
            showtimesTextView.setVisibility(View.GONE);
        }

        TextView getGlue = (TextView) view.findViewById(R.id.md_getglue);
        if (showGetGlue) {
            getGlue.setVisibility(View.VISIBLE);
            getGlue.setFocusable(true);
            getGlue.setOnClickListener(this);
        } else {
            getGlue.setVisibility(View.GONE);
        }

        /* Movie photos */
        LinearLayout photoLayout = (LinearLayout) view.findViewById(R.id.moviePhotos);
        TextView viewPhotos = (TextView) view.findViewById(R.id.viewPhotos);

        // The strip is rebuilt from scratch only for a non-empty list; an empty list leaves
        // whatever the strip already holds and a null list hides it.
        ArrayList<Photo> photos = mMovie.mPhotos;

        // The view-photos label starts hidden and no branch below shows it.
        viewPhotos.setVisibility(View.GONE);

        if (null != photos) {

            if (photos.isEmpty()) {
                viewPhotos.setVisibility(View.GONE);
            } else {
                photoLayout.removeAllViews();
                for (int i = 0; (i < photos.size()) && (i < MAX_PHOTOS); i++) {
                    final Photo photo = photos.get(i);
                    ImageView photoView = new ImageView(getActivity());
                    photoView.setLayoutParams(new ViewGroup.LayoutParams(
                            getResources().getDimensionPixelOffset(R.dimen.moviedetails_photobox),
                            getResources().getDimensionPixelOffset(R.dimen.moviedetails_photobox)));
                    photoView.setPadding(0, getResources()
                            .getDimensionPixelOffset(R.dimen.spacing_small), getResources()
                            .getDimensionPixelOffset(R.dimen.spacing_normal), 0);
                    photoView.setTag(photo);
                    if (null != photo.bitmap) {
                        photoView.setImageBitmap(photo.bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.photo_loading);
                        if (null != photo.thumbnailUrl) {
                            if (photo.thumbnailUrl.startsWith("http://")) {
                                ImageOrder imageOrder = new ImageOrder(3,
                                        photo, photo.thumbnailUrl, photoView, photoHandler);
                                ((Main) getActivity()).orderImageFifo(imageOrder);
                            }
                        }
                    }
                    photoView.setClickable(true);
                    photoView.setFocusable(true);
                    photoView.setOnClickListener(photoClickListener);
                    photoLayout.addView(photoView);
                }
                photoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
            viewPhotos.setVisibility(View.GONE);
        }

        /* Movie poster */
        ImageView iv = (ImageView) view.findViewById(R.id.moviedetails_poster);
        // A right's own poster is preferred. A missing poster URL shows the no-poster drawable,
        // and a null bitmap from getProfileBitmap leaves the view's current image.
        if (right != null) {
            if (right.getProfilePoster() == null) {
                iv.setImageResource(R.drawable.noposter);
            } else {
                Bitmap backgroundBitmap = right.getProfileBitmap(iv);
                if (null != backgroundBitmap) {
                    iv.setImageBitmap(backgroundBitmap);
                }
            }
        } else {
            // Without a right the movie's thumbnail poster decides, with the same null handling.
            if (mMovie.getThumbnailPoster() == null) {
                iv.setImageResource(R.drawable.noposter);
            } else {
                Bitmap backgroundBitmap = mMovie.getThumbnailBackedProfileBitmap(iv);
                if (null != backgroundBitmap) {
                    iv.setImageBitmap(backgroundBitmap);
                }
            }
        }

        /* Directors */
        directorsLayout = (LinearLayout) view.findViewById(R.id.movieDirectors);
        // removeAllViews keeps a second populatePage from duplicating rows; it also drops
        // directors added by moreDirectorsListener, and the more panel is made visible again when
        // the list is longer than MAX_DIRECTORS.
        if ((mMovie.mDirectors != null) && !mMovie.mDirectors.isEmpty()) {
            RelativeLayout directorsHeader = (RelativeLayout) view.findViewById(R.id.movieDirectorsHeader);
            directorsHeader.setVisibility(View.VISIBLE);

            View directorView = null;
            directorsLayout.removeAllViews();
            for (int i = 0; (i < mMovie.mDirectors.size()) && (i < MAX_DIRECTORS); i++) {
                Actor director = mMovie.mDirectors.get(i);

                directorView = getActorView(director, directorView);
                directorsLayout.addView(directorView);

            }
            // With five directors, for example, the panel reads "5 total" and tapping it appends
            // the remaining two.
            if (mMovie.mDirectors.size() > MAX_DIRECTORS) {
                moreDirectorsLayout = (RelativeLayout) view.findViewById(R.id.loadMoreMovieDirectors);
                moreDirectorsLayout.setVisibility(View.VISIBLE);

                StringBuilder totalBuilder = new StringBuilder();
                totalBuilder.append(mMovie.mDirectors.size()).append(" total");

                TextView moreDirectorsLabel = (TextView) moreDirectorsLayout.findViewById(R.id.loadMoreMovieDirectorsTotal);
                moreDirectorsLabel.setText(totalBuilder.toString());

                moreDirectorsLayout.setFocusable(true);
                moreDirectorsLayout.setClickable(true);
                moreDirectorsLayout.setOnClickListener(moreDirectorsListener);
            }
        }

        /* Actors */
        actorsLayout = (LinearLayout) view.findViewById(R.id.movieActors);
        // Same scheme as the directors block: up to MAX_ACTORS rows, then a total label and
        // moreActorsListener for the rest.
        if ((mMovie.mActors != null) && !mMovie.mActors.isEmpty()) {
            RelativeLayout actorsHeader = (RelativeLayout) view.findViewById(R.id.movieActorsHeader);
            actorsHeader.setVisibility(View.VISIBLE);

            View actorView = null;
            actorsLayout.removeAllViews();
            for (int i = 0; (i < mMovie.mActors.size()) && (i < MAX_ACTORS); i++) {
                Actor actor = mMovie.mActors.get(i);

                actorView = getActorView(actor, actorView);
                actorsLayout.addView(actorView);
            }
            if (mMovie.mActors.size() > MAX_ACTORS) {
                moreActorsLayout = (RelativeLayout) view.findViewById(R.id.loadMoreMovieActors);
                moreActorsLayout.setVisibility(View.VISIBLE);

                StringBuilder totalBuilder = new StringBuilder();
                totalBuilder.append(mMovie.mActors.size()).append(" total");

                TextView moreActorsLabel = (TextView) moreActorsLayout.findViewById(R.id.loadMoreMovieActorsTotal);
                moreActorsLabel.setText(totalBuilder.toString());

                moreActorsLayout.setFocusable(true);
                moreActorsLayout.setClickable(true);
                moreActorsLayout.setOnClickListener(moreActorsListener);
            }
        }

        /* Movie details */
        if (mMovie.isDetailsApiParsed()) {
            String propArray[] = { "genre",
                    "runningTime", "theaterReleaseDate",
                    "dvdReleaseDate", "mpaa",
                    "synopsis" };
            int textViewIdArray[] = { R.id.moviedetails_genrevar, R.id.moviedetails_runningtimevar,
                    R.id.moviedetails_releasedate, R.id.moviedetails_dvdreleasedate,
                    R.id.moviedetails_mpaa, R.id.moviedetails_synopsis };
            Resources res = getResources();

            String labelArray[] = { res.getString(R.string.label_genre),
                    res.getString(R.string.label_runningtime),
                    res.getString(R.string.label_theater_releasedate),
                    res.getString(R.string.label_dvd_releasedate), res.getString(R.string.label_rated),
                    res.getString(R.string.label_synopsis) };
            int length = propArray.length;
            for (int i = 0; i < length; i++) {
                String content = mMovie.getProperty(propArray[i]);
                TextView textView = (TextView) view.findViewById(textViewIdArray[i]);
                if ((null != content) && (content.length() != 0)) {
                    textView.setText(labelArray[i] + " " + content, TextView.BufferType.SPANNABLE);
                    Spannable spannableText = (Spannable) textView.getText();
                    // The bold span covers exactly the label's characters, e.g. 0 to 5 for a
                    // five-letter label, leaving the space and value in the regular style.
                    spannableText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                            labelArray[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }

        /* RT Critics score */
        TextView rtScoreline = (TextView) view.findViewById(R.id.md_rt_scoreline);

        ImageView criticsImage = (ImageView) view.findViewById(R.id.md_criticheader_icon);
        TextView rottenScore = (TextView) view.findViewById(R.id.md_mw_criticscore);
        // Scores below 60 swap in the rotten icons on both the score line and the critics header;
        // 60 and above keep the layout's default images. Without the property all three views are
        // hidden.
        if (mMovie.checkIntProperty("rottenTomatoes")) {
            int iRS = mMovie.getIntProperty("rottenTomatoes");
            rtScoreline.setText(iRS + this.getResources().getString(R.string.percent_critic_liked));

            // The score line gets the liked text; the second score view gets the bare percentage,
            // e.g. 72 becomes "72%".
            rottenScore.setText(iRS + "%");
            if (iRS < 60) {
                Drawable rotten = this.getResources().getDrawable(R.drawable.icon_rotten_sm);
                rotten.setBounds(0, 0, rotten.getIntrinsicWidth(), rotten.getIntrinsicHeight());
                rtScoreline.setCompoundDrawables(rotten, null, null, null);
                criticsImage.setImageResource(R.drawable.icon_rotten_md);
            }
        } else {
            rtScoreline.setVisibility(View.GONE);
            criticsImage.setVisibility(View.GONE);
            rottenScore.setVisibility(View.GONE);
        }

        // Is movie released; a missing release date counts as released
        boolean isReleased;
        // Date.after is strict, so a release date equal to sToday still counts as unreleased, and
        // the popcorn section then uses the want-to-see text and icons.
        if ((mMovie.getTheaterReleaseDate() != null)
                && !ElrorixApplication.sToday.after(mMovie.getTheaterReleaseDate())) {
            isReleased = false;
        } else {
            isReleased = true;
        }

        /* Popcorn score */
        if (mMovie.checkIntProperty("popcornScore")) {
            TextView scoreTextView = (TextView) view.findViewById(R.id.md_elrorix_scoreline);
            int iFS = mMovie.getIntProperty("popcornScore");
            boolean isSpilled;
            if (iFS < 60) {
                isSpilled = true;
            } else {
                isSpilled = false;
            }
            String liked = this.getResources().getString(R.string.percent_user_liked);
            String wts = this.getResources().getString(R.string.percent_user_wts);
            StringBuilder builder = new StringBuilder();
            builder.append(iFS).append(isReleased ? liked : wts);
            scoreTextView.setText(builder.toString());

            int iconId;
            if (!isReleased) {
                iconId = R.drawable.icon_wts_sm;
            } else if (isSpilled) {
                iconId = R.drawable.icon_spilled_sm;
            } else {
                iconId = R.drawable.icon_popcorn_sm;
            }
            Drawable scoreIcon = this.getResources().getDrawable(iconId);
            scoreIcon.setBounds(0, 0, scoreIcon.getIntrinsicWidth(), scoreIcon.getIntrinsicHeight());
            scoreTextView.setCompoundDrawables(scoreIcon, null, null, null);

            TextView scoreTextView1 = (TextView) view.findViewById(R.id.md_mw_fxscore);
            StringBuilder builder1 = new StringBuilder();
            builder1.append(iFS).append("%");
            scoreTextView1.setText(builder1.toString());

            ImageView headerIcon = (ImageView) view.findViewById(R.id.md_user_reviews_header_icon);
            headerIcon.setImageResource(isReleased ? isSpilled ? R.drawable.icon_spilled_md
                    : R.drawable.icon_popcorn_md : R.drawable.icon_wts_md);
        } else {
            TextView scoreTextView = (TextView) view.findViewById(R.id.md_elrorix_scoreline);
            scoreTextView.setVisibility(View.GONE);

            TextView scoreTextView1 = (TextView) view.findViewById(R.id.md_mw_fxscore);
            // INVISIBLE rather than GONE keeps the space this score occupies in the layout.
            scoreTextView1.setVisibility(View.INVISIBLE);
        }

        /* Friend ratings */
        TextView friendScore = (TextView) view.findViewById(R.id.md_friend_ratings);
        // Friend ratings take priority over friend want-to-see. The plural string is used for
        // counts above one, so a single friend reads singular; an empty list never reaches either
        // branch.
        if ((mMovie.getFriendRatedReviewsList() != null) && !mMovie.getFriendRatedReviewsList().isEmpty()) {
            int friendsRatedCount = mMovie.getFriendRatedReviewsList().size();
            Drawable reviewIcon = this.getResources().getDrawable(R.drawable.icon_review);
            reviewIcon.setBounds(0, 0, reviewIcon.getIntrinsicWidth(), reviewIcon.getIntrinsicHeight());
            friendScore.setCompoundDrawables(reviewIcon, null, null, null);

            StringBuilder ratingCountBuilder = new StringBuilder();

            ratingCountBuilder.append(friendsRatedCount).append(" ");

            if (friendsRatedCount > 1) {
                ratingCountBuilder.append(this.getResources().getString(R.string.friend_ratings));
            } else {
                ratingCountBuilder.append(this.getResources().getString(R.string.friend_rating));
            }
            friendScore.setText(ratingCountBuilder.toString());
            friendScore.setVisibility(View.VISIBLE);
        } else if ((mMovie.getFriendWantToSeeList() != null) && !mMovie.getFriendWantToSeeList().isEmpty()) {
            int friendsWantToSeeCount = mMovie.getFriendWantToSeeList().size();
            Drawable wantToSeeIcon = this.getResources().getDrawable(R.drawable.icon_wts_social);
            wantToSeeIcon.setBounds(0, 0, wantToSeeIcon.getIntrinsicWidth(),
                    wantToSeeIcon.getIntrinsicHeight());
            friendScore.setCompoundDrawables(wantToSeeIcon, null, null, null);
            String wts;
            // num_friends_wts and num_friend_wts are format strings that take the count.
            if (friendsWantToSeeCount > 1) {
                wts = String.format(this.getResources().getString(R.string.num_friends_wts),
                        friendsWantToSeeCount);
            } else {
                wts = String.format(this.getResources().getString(R.string.num_friend_wts),
                        friendsWantToSeeCount);
            }
            friendScore.setText(wts);
            friendScore.setVisibility(View.VISIBLE);
        } else {
            friendScore.setVisibility(View.GONE);
        }

        /* Actor short list */
        TextView actorsShort = (TextView) view.findViewById(R.id.md_actors_short);
        if (mMovie.checkProperty("MOVIE_ACTORS_SHORT")) {
            actorsShort.setText(mMovie.getProperty("MOVIE_ACTORS_SHORT"));
            actorsShort.setVisibility(View.VISIBLE);
        } else {
            actorsShort.setVisibility(View.GONE);
        }

        /* Meta line */
        TextView metaLine = (TextView) view.findViewById(R.id.md_metaline);
        // For seasons with a right, populateSeasonUi, called further down, replaces this text with
        // the network name.
        if (mMovie.checkProperty("meta")) {
            metaLine.setText(mMovie.getProperty("meta"));
            metaLine.setVisibility(View.VISIBLE);
        } else {
            metaLine.setVisibility(View.GONE);
        }

        /* WatchNow / Download panels */
        if (AccountManager.instance().hasUserSession() && (null != right)) {
            // Must run before the trailer block below, which decides by the watch-now panel's
            // visibility.
            populateStreamingUi();
            populateSeasonUi();
        } else {
            // Looked up here too so the panel fields point at this view even when
            // populateStreamingUi is skipped.
            watchNowPanel = (TextView) view.findViewById(R.id.md_watchnow_panel);
            downloadPanel = (DownloadPanel) view.findViewById(R.id.md_download_panel);
            TextView viewEpisodes = (TextView) view.findViewById(R.id.md_episodes_panel);

            watchNowPanel.setVisibility(View.GONE);
            downloadPanel.setVisibility(View.GONE);
            viewEpisodes.setVisibility(View.GONE);
        }

        /* Movie websites */
        boolean showMovieWebsitesHeaderFlag = false;

        /* Elrorix link */
        TextView elrorixPanel = (TextView) view.findViewById(R.id.md_links_elrorix);
        if (showMovieWebsitesHeaderFlag) {
            showMovieWebsitesHeaderFlag = true;
            elrorixPanel.setClickable(true);
            elrorixPanel.setFocusable(true);
            elrorixPanel.setOnClickListener(this);
            elrorixPanel.setVisibility(View.VISIBLE);
        } else {
            elrorixPanel.setVisibility(View.GONE);
        }

        /* RT link */
        TextView rottentomatoesPanel = (TextView) view.findViewById(R.id.md_links_rt);
        if (showMovieWebsitesHeaderFlag) {
            showMovieWebsitesHeaderFlag = true;
            rottentomatoesPanel.setClickable(true);
            rottentomatoesPanel.setFocusable(true);
            rottentomatoesPanel.setOnClickListener(this);
            rottentomatoesPanel.setVisibility(View.VISIBLE);
        } else {
            rottentomatoesPanel.setVisibility(View.GONE);
        }

        /* IMDB link */
        TextView imdbTextView = (TextView) view.findViewById(R.id.md_links_imdb);
        if (showMovieWebsitesHeaderFlag) {
            showMovieWebsitesHeaderFlag = true;
            imdbTextView.setClickable(true);
            imdbTextView.setFocusable(true);
            imdbTextView.setOnClickListener(this);
            imdbTextView.setVisibility(View.VISIBLE);
        } else {
            imdbTextView.setVisibility(View.GONE);
        }

        TextView linksHeader = (TextView) view.findViewById(R.id.md_links_header);
        if (showMovieWebsitesHeaderFlag) {
            linksHeader.setVisibility(View.VISIBLE);
        } else {
            linksHeader.setVisibility(View.GONE);
        }

        /* friends want to see */
        RelativeLayout criticHeader = (RelativeLayout) view.findViewById(R.id.md_rl_critic_reviews_header);
        RelativeLayout friendsWantToSeeHeader = (RelativeLayout) view
                .findViewById(R.id.movie_friends_wts_header);
        LinearLayout friendsWantToSeeLayout = (LinearLayout) view.findViewById(R.id.movie_friends_wts);
        LinearLayout moreFriendsWantToSeeLayout = (LinearLayout) view
                .findViewById(R.id.movie_more_friends_wts);

        RelativeLayout friendsRatingsHeader = (RelativeLayout) view
                .findViewById(R.id.movie_friends_ratings_header);
        LinearLayout friendsRatingsLayout = (LinearLayout) view.findViewById(R.id.movie_friends_ratings);
        LinearLayout moreFriendsRatingsLayout = (LinearLayout) view
                .findViewById(R.id.movie_more_friends_ratings);

        RelativeLayout userReviewHeader = (RelativeLayout) view.findViewById(R.id.md_rl_user_reviews_header);
        LinearLayout userReviewLayout = (LinearLayout) view.findViewById(R.id.md_user_reviews_linearlayout);
        LinearLayout userReviewMoreLayout = (LinearLayout) view.findViewById(R.id.md_user_more_reviews_ll);
        LinearLayout criticLayout = (LinearLayout) view.findViewById(R.id.md_criticreviews_linearlayout);
        LinearLayout criticLayoutMore = (LinearLayout) view.findViewById(R.id.md_criticreviews_linearlayout_more);

        // Review rows are tagged with their position in one combined order: friends who want to
        // see it, friend ratings, user reviews, then critic reviews. For example, with 2, 4 and 5
        // entries in the first three lists, the sections start at tags 0, 2, 6 and 11. onClick
        // passes the tag as REVIEW_INDEX, and its load-more cases compute the same offsets.
        int iTagIndex = 0;
        RelativeLayout moreReviewsLayout;

        // A section is only filled while its layout is still empty. Repeated populatePage calls,
        // such as the refresh after the detail load, therefore leave existing rows in place
        // instead of adding them twice. iTagIndex is advanced for every section, filled or
        // skipped.
        if (friendsWantToSeeLayout.getChildCount() == 0) {
            ArrayList<? extends Review> reviews = mMovie.getFriendWantToSeeList();
            if (null != reviews && reviews.size() > 0) {
                friendsWantToSeeLayout.setVisibility(View.VISIBLE);
                moreFriendsWantToSeeLayout.setVisibility(View.GONE);
                friendsWantToSeeHeader.setVisibility(View.VISIBLE);
                // Shows at most REVIEW_SUBSET_COUNT rows; the rest go into the separate more
                // layout when the load-more panel is tapped.
                loadFriendReviews(0, Math.min(reviews.size(), REVIEW_SUBSET_COUNT), iTagIndex, friendsWantToSeeLayout, reviews);

                moreReviewsLayout = (RelativeLayout) view.findViewById(R.id.movie_load_more_friends_wts);
                moreReviewsLayout.setVisibility(View.GONE);
                // For 5 friends the panel reads "5 friends total", and a tap later adds the last
                // two.
                if (reviews.size() > REVIEW_SUBSET_COUNT) {
                    TextView totalView = (TextView) view.findViewById(R.id.movie_load_more_friends_wts_total);
                    totalView.setText(reviews.size() + " friends total");
                    moreReviewsLayout.setOnClickListener(this);
                    moreReviewsLayout.setFocusable(true);
                    moreReviewsLayout.setVisibility(View.VISIBLE);
                } else {
                    moreReviewsLayout.setVisibility(View.GONE);
                }
            }
        }
        iTagIndex += (mMovie.getFriendWantToSeeList() != null) ? mMovie.getFriendWantToSeeList().size() : 0;

        /* friends rated movie */
        if (friendsRatingsLayout.getChildCount() == 0) {
            ArrayList<? extends Review> reviews = mMovie.getFriendRatedReviewsList();
            if (null != reviews && reviews.size() > 0) {
                friendsRatingsLayout.setVisibility(View.VISIBLE);
                moreFriendsRatingsLayout.setVisibility(View.GONE);
                friendsRatingsHeader.setVisibility(View.VISIBLE);
                loadFriendReviews(0, Math.min(reviews.size(), REVIEW_SUBSET_COUNT), iTagIndex, friendsRatingsLayout, reviews);

                moreReviewsLayout = (RelativeLayout) view.findViewById(R.id.movie_load_more_friends_ratings);
                moreReviewsLayout.setVisibility(View.GONE);
                if (reviews.size() > REVIEW_SUBSET_COUNT) {
                    TextView totalView = (TextView) view.findViewById(R.id.movie_load_more_friends_ratings_total);
                    totalView.setText(reviews.size() + " reviews total");
                    moreReviewsLayout.setOnClickListener(this);
                    moreReviewsLayout.setFocusable(true);
                    moreReviewsLayout.setVisibility(View.VISIBLE);
                } else {
                    moreReviewsLayout.setVisibility(View.GONE);
                }
            }
        }
        // Advanced by the full list size, not by the rows shown, so later sections keep their
        // place once extra rows are loaded.
        iTagIndex += (mMovie.getFriendRatedReviewsList() != null) ? mMovie.getFriendRatedReviewsList().size() : 0;

        /* User reviews */
        if (userReviewLayout.getChildCount() == 0) {
            ArrayList<? extends Review> reviewList = mMovie.getUserReviewsList();
            if (null != reviewList && reviewList.size() != 0) {
                userReviewHeader.setVisibility(View.VISIBLE);
                userReviewLayout.setVisibility(View.VISIBLE);
                userReviewMoreLayout.setVisibility(View.GONE);
                // The critic header is shown here as well; the critic section below hides it again
                // when there are no critic reviews.
                criticHeader.setVisibility(View.VISIBLE);
                loadUserReviews(0, Math.min(reviewList.size(), REVIEW_SUBSET_COUNT), iTagIndex, userReviewLayout, reviewList);

                RelativeLayout userLoadMorePanel = (RelativeLayout) view.findViewById(R.id.md_user_loadmore_rl);
                userLoadMorePanel.setVisibility(View.GONE);
                // Seven reviews, for example, read "7 reviews total", and the panel later adds
                // reviews 4 to 7.
                if (reviewList.size() > REVIEW_SUBSET_COUNT) {
                    TextView loadCount = (TextView) view.findViewById(R.id.md_user_loadmore_text2);
                    loadCount.setText(reviewList.size() + " reviews total");
                    userLoadMorePanel.setOnClickListener(this);
                    userLoadMorePanel.setFocusable(true);
                    userLoadMorePanel.setVisibility(View.VISIBLE);
                } else {
                    userLoadMorePanel.setVisibility(View.GONE);
                }
            } else {
                userReviewHeader.setVisibility(View.GONE);
                userReviewLayout.setVisibility(View.GONE);
            }
        }
        iTagIndex += (mMovie.getUserReviewsList() != null) ? mMovie.getUserReviewsList().size() : 0;

        /* Critic reviews */
        RelativeLayout criticLoadMoreLayout = (RelativeLayout) view.findViewById(R.id.md_critic_loadmore_rl);
        if (criticLayout.getChildCount() == 0) {
            ArrayList<? extends Review> criticReviewList = mMovie.getCriticReviewsList();
            if (null != criticReviewList && criticReviewList.size() != 0) {
                criticLayout.setVisibility(View.VISIBLE);
                criticLayoutMore.setVisibility(View.GONE);
                criticHeader.setVisibility(View.VISIBLE);
                // Critic rows start after all user reviews rather than just the ones shown, so
                // their tags stay aligned with the combined order.
                loadCriticReviews(0, Math.min(REVIEW_SUBSET_COUNT, criticReviewList.size()), iTagIndex, criticLayout, criticReviewList);

                if (criticReviewList.size() > REVIEW_SUBSET_COUNT) {
                    TextView loadCount = (TextView) view.findViewById(R.id.md_critic_loadmore_text2);
                    loadCount.setText(criticReviewList.size() + " reviews total");
                    criticLoadMoreLayout.setOnClickListener(this);
                    criticLoadMoreLayout.setFocusable(true);
                    criticLoadMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    criticLoadMoreLayout.setVisibility(View.GONE);
                }
            } else {
                // With no critic reviews the critic header is hidden too, even if the user review
                // section just showed it.
                criticLayout.setVisibility(View.GONE);
                criticLayoutMore.setVisibility(View.GONE);
                criticHeader.setVisibility(View.GONE);
                criticLoadMoreLayout.setVisibility(View.GONE);
            }
        }

        /* trailer, only when the watch now panel is hidden */
        TextView trailerPanel = (TextView) view.findViewById(R.id.md_trailer_panel);
        TextView watchNow = (TextView) view.findViewById(R.id.md_watchnow_panel);
        // The trailer button appears only when the watch-now panel is not visible, so a playable
        // right replaces it.
        if ((mMovie.hasTrailer()) && (watchNow.getVisibility() != View.VISIBLE)) {
            trailerPanel.setVisibility(View.VISIBLE);
            trailerPanel.setFocusable(true);
            trailerPanel.setOnClickListener(this);
        } else {
            trailerPanel.setVisibility(View.GONE);
        }

        /* showtimes */
        TextView showtimesPanel = (TextView) view.findViewById(R.id.md_showtimes_panel);
        // The showtimes panel gets its listener regardless; its visibility was set earlier from
        // mMovie.isMIT.
        showtimesPanel.setFocusable(true);
        showtimesPanel.setOnClickListener(this);

        /* netflix */
        TextView netflixText = (TextView) view.findViewById(R.id.md_netflix);
        // With a Netflix user id the panel stays clickable; its label and menu come later from
        // mNetflixTitleStateHandler, and until then a tap does nothing because
        // mNetflixMenuToAction is still null.
        String netflixUserId = ElrorixApplication.getNetflixUserId();
        if (null != netflixUserId) {
            netflixText.setOnClickListener(this);
            netflixText.setFocusable(true);
        } else {
            netflixText.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from populatePage with a session and a right. For seasons it shows the episodes
     * panel, renames the synopsis header and replaces the meta line with the season's network,
     * hiding the line when no network is known.
     */
    private void populateSeasonUi() {
        View view = getView();
        TextView viewEpisodes = (TextView) view.findViewById(R.id.md_episodes_panel);
        if (isSeason) {
            viewEpisodes.setVisibility(View.VISIBLE);
            viewEpisodes.setOnClickListener(this);
            TextView headerView = (TextView) view.findViewById(R.id.synopsis_header);
            headerView.setText(R.string.season_info);

            TextView metaLine = (TextView) view.findViewById(R.id.md_metaline);
            // The cast depends on isSeason matching the kind of object MovieDao returned.
            String network = ((Season) mMovie).getNetwork();
            if (null != network){
                metaLine.setText(network);
                metaLine.setVisibility(View.VISIBLE);
            } else {
                metaLine.setVisibility(View.GONE);
            }
        } else {
            viewEpisodes.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the watch-now panel when DRM logic says the right is playable and the download panel
     * when it is downloadable; the download panel gets both listeners so it can start, cancel or
     * delete. Runs from populatePage and again from populateStreamingUiHandler after a download
     * state change.
     */
    private void populateStreamingUi() {
        View view = getView();
        watchNowPanel = (TextView) view.findViewById(R.id.md_watchnow_panel);
        downloadPanel = (DownloadPanel) view.findViewById(R.id.md_download_panel);

        if (Drm.logic().isAssetPlayable(right)) {
            watchNowPanel.setVisibility(View.VISIBLE);
            watchNowPanel.setOnClickListener(watchNowClickListener);
        } else {
            watchNowPanel.setVisibility(View.GONE);
        }

        if (Drm.logic().isAssetDownloadable(right)) {
            downloadPanel.setVisibility(View.VISIBLE);
            downloadPanel.load(right, downloadClickListener, downloadDeleteClickListener);
        } else {
            downloadPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the streaming panels 2000 ms later. The timer runs off the UI thread, so it only
     * sends a message and populateStreamingUiHandler does the view work. Nothing is scheduled
     * without an activity or its timer.
     */
    private void delayedStreamingUiUpdate() {
        Main main = (Main) getActivity();
        if ((main != null) && (main.mPageTimer != null)) {
            main.mPageTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    populateStreamingUiHandler.sendEmptyMessage(0);
                }
            }, 2000);
        }
    }

    /**
     * Appends rows for list indices begin to end - 1, tagging them start, start + 1 and so on.
     * Friend rows show a star image and the reviewer's picture and hide the source and critic
     * icon.
     */
    private void loadFriendReviews(int begin, int end, int start, LinearLayout reviewLayout,
            ArrayList<? extends Review> reviews) {
        int tag = start;
        for (int i = begin; i < end; i++) {
            Review review = reviews.get(i);
            final View reviewView = mLayoutInflater.inflate(R.layout.criticreview_item, reviewLayout, false);
            // Every review row takes the layout resource id as its view id; that is the value
            // onClick switches on to recognise a review row.
            reviewView.setId(R.layout.criticreview_item);
            reviewView.setFocusable(true);

            ImageView imageView = (ImageView) reviewView.findViewById(R.id.md_review_ratingimage);
            // Same half-star index as the rating panel, e.g. 2.5 stars picks entry 5.
            imageView.setImageResource(Elrorix.RATING_SMALL_R[(int) (review.stars * 2)]);

            TextView authorView = (TextView) reviewView.findViewById(R.id.md_critic_byline);
            authorView.setText(review.name);
            TextView sourceView = (TextView) reviewView.findViewById(R.id.md_critic_source);
            sourceView.setVisibility(View.GONE);
            TextView commentView = (TextView) reviewView.findViewById(R.id.md_critic_reviewtext);
            commentView.setText(review.comment);

            ImageView icon = (ImageView) reviewView.findViewById(R.id.md_critic_icon);
            icon.setVisibility(View.GONE);

            // Integer tags let onClick read the index back with a cast; starting at the caller's
            // value continues the combined numbering across sections.
            reviewView.setTag(Integer.valueOf(tag));
            tag++;
            reviewView.setOnClickListener(this);

            ImageView friendImage = (ImageView) reviewView.findViewById(R.id.criticview_item_photo);
            // A null bitmap leaves the layout's default picture in place.
            Bitmap backgroundBitmap = review.getReviewerBitmap(friendImage);
            if (null != backgroundBitmap) {
                friendImage.setImageBitmap(backgroundBitmap);
            }

            reviewLayout.addView(reviewView);
        }
    }

    /**
     * Critic variant: no star image, the source appended after a comma, text indented by five
     * spaces and capped at ten lines, and the rotten icon for scores below 60. Tags continue from
     * startTagIndex as in the other loaders.
     */
    private void loadCriticReviews(int startIndex, int endIndex, int startTagIndex, LinearLayout ll, ArrayList<? extends Review> reviews) {
        int iTagIndex = startTagIndex;

        for (int iReviewCount = startIndex; iReviewCount < endIndex; iReviewCount++) {
            final Review r = reviews.get(iReviewCount);
            final View itemView = mLayoutInflater.inflate(R.layout.criticreview_item, ll, false);

            itemView.setId(R.layout.criticreview_item);
            itemView.setFocusable(true);
            ImageView ri = (ImageView) itemView.findViewById(R.id.md_review_ratingimage);
            ri.setVisibility(View.GONE);

            TextView bylineView = (TextView) itemView.findViewById(R.id.md_critic_byline);
            bylineView.setText(r.name);

            TextView sourceView = (TextView) itemView.findViewById(R.id.md_critic_source);
            sourceView.setText(", " + r.source);

            TextView reviewView = (TextView) itemView.findViewById(R.id.md_critic_reviewtext);
            reviewView.setMaxLines(10);
            reviewView.setText("     " + r.comment);

            if (r.score < 60) {
                ImageView ci = (ImageView) itemView.findViewById(R.id.md_critic_icon);
                ci.setImageResource(R.drawable.icon_rotten_sm);
            }

            itemView.setTag(new Integer(iTagIndex));
            Logger.d("FlxMain", "MovieDetailsFragment.populatePage()  iTagIndex:" + iTagIndex);
            iTagIndex++;
            itemView.setOnClickListener(this);

            ImageView mugImageView = (ImageView) itemView.findViewById(R.id.criticview_item_photo);
            Bitmap backgroundBitmap = r.getReviewerBitmap(mugImageView);
            if (null != backgroundBitmap) {
                mugImageView.setImageBitmap(backgroundBitmap);
            }

            ll.addView(itemView);
        }
    }

    /**
     * User variant: star image from the review's stars, with the source line and critic icon
     * hidden.
     */
    private void loadUserReviews(int startIndex, int endIndex, int startTagIndex, LinearLayout ll, ArrayList<? extends Review> reviews) {
        int iTagIndex = startTagIndex;

        for (int iReviewCount = startIndex; iReviewCount < endIndex; iReviewCount++) {
            final Review r = reviews.get(iReviewCount);
            final View itemView = mLayoutInflater.inflate(R.layout.criticreview_item, ll, false);

            itemView.setId(R.layout.criticreview_item);
            itemView.setFocusable(true);

            ImageView ri = (ImageView) itemView.findViewById(R.id.md_review_ratingimage);
            // 4.0 stars, for example, selects entry 8.
            ri.setImageResource(Elrorix.RATING_SMALL_R[(int) (r.stars * 2)]);

            TextView bylineView = (TextView) itemView.findViewById(R.id.md_critic_byline);
            bylineView.setText(r.name);

            TextView sourseView = (TextView) itemView.findViewById(R.id.md_critic_source);
            sourseView.setVisibility(View.GONE);

            TextView reviewView = (TextView) itemView.findViewById(R.id.md_critic_reviewtext);
            reviewView.setText(r.comment);

            ImageView ci = (ImageView) itemView.findViewById(R.id.md_critic_icon);
            ci.setVisibility(View.GONE);

            itemView.setTag(Integer.valueOf(iTagIndex));
            iTagIndex++;
            itemView.setOnClickListener(this);

            ImageView mugImageView = (ImageView) itemView.findViewById(R.id.criticview_item_photo);
            Bitmap backgroundBitmap = r.getReviewerBitmap(mugImageView);

            if (null != backgroundBitmap) {
                mugImageView.setImageBitmap(backgroundBitmap);
            }

            ll.addView(itemView);
        }
    }

    /**
     * Starts ScrollGalleryPage with the movie id, the tapped photo's position in mMovie.mPhotos
     * and the title; a photo not found in the list (indexOf returns -1) opens at index 0.
     */
    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Photo photo = (Photo) v.getTag();
            if (photo != null) {
                int index = mMovie.mPhotos.indexOf(photo);
                index = (index >= 0) ? index : 0;
                Trackers.instance().track(getGaTagPrefix() + "/photo",
                        getGaTitlePrefix() + "Photo Page for photo:" + photo.thumbnailUrl);

                Intent i = new Intent("PHOTO", null, getActivity(), ScrollGalleryPage.class);
                i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
                i.putExtra("PHOTO_INDEX", index);
                i.putExtra("title", mMovie.getProperty("title"));
                startActivity(i);
            }
        }
    };

    /**
     * Image-loader callback with the ImageView as msg.obj. The bitmap is read from the Photo in
     * the view's tag, so a view whose photo still has no bitmap stays on the loading image.
     */
    private final Handler photoHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!isRemoving()) {
                ImageView photoView = (ImageView) message.obj;
                if (photoView != null) {
                    Photo photo = (Photo) photoView.getTag();
                    if ((photo != null) && (null != photo.bitmap)) {
                        photoView.setImageBitmap(photo.bitmap);
                        photoView.invalidate();
                    }
                }
            }
        }
    };

    /**
     * Appends directors from index MAX_DIRECTORS onward, each preceded by a full-width divider,
     * then hides the more panel. With five directors the layout ends with the first three rows
     * plus two divider-and-row pairs.
     */
    private final View.OnClickListener moreDirectorsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((null != directorsLayout) && (null != mMovie)) {
                if ((null != mMovie.mDirectors) && (mMovie.mDirectors.size() > MAX_DIRECTORS)) {
                    View directorView = null;
                    for (int i = MAX_DIRECTORS; i < mMovie.mDirectors.size(); i++) {
                        Actor director = mMovie.mDirectors.get(i);

                        directorView = getActorView(director, directorView);

                        ImageView dividerView = new ImageView(getActivity());
                        dividerView.setBackgroundResource(R.color.divider);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getResources()
                                .getDimensionPixelOffset(R.dimen.divider_height));
                        dividerView.setLayoutParams(params);
                        directorsLayout.addView(dividerView);

                        directorsLayout.addView(directorView);

                    }
                }
            }

            if (null != moreDirectorsLayout) {
                moreDirectorsLayout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Actor counterpart of moreDirectorsListener, with the same divider before each appended row.
     */
    private final View.OnClickListener moreActorsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((null != actorsLayout) && (null != mMovie)) {
                if ((null != mMovie.mActors) && (mMovie.mActors.size() > MAX_ACTORS)) {
                    View actorView = null;
                    for (int i = MAX_ACTORS; i < mMovie.mActors.size(); i++) {
                        Actor actor = mMovie.mActors.get(i);
                        actorView = getActorView(actor, actorView);

                        ImageView dividerView = new ImageView(getActivity());
                        dividerView.setBackgroundResource(R.color.divider);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getResources()
                                .getDimensionPixelOffset(R.dimen.divider_height));
                        dividerView.setLayoutParams(params);
                        actorsLayout.addView(dividerView);

                        actorsLayout.addView(actorView);

                    }
                }
            }
            if (null != moreActorsLayout) {
                moreActorsLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the actor page in Main for the Actor stored in the tapped row's tag, passing its id
     * and name.
     */
    private final View.OnClickListener actorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Actor actor = (Actor) v.getTag();
            if (null != actor) {
                Intent intent = new Intent("TOP_ACTOR", null, getActivity(),
                        ActorFragment.class);
                intent.putExtra("ACTOR_ID", actor.id);
                intent.putExtra("ACTOR_NAME", actor.name);
                ((Main) getActivity()).startFragment(intent, ActorFragment.class);
            }
        }
    };

    /**
     * Image-loader callback for actor pictures; the bitmap is read from the Actor in the view's
     * tag.
     */
    private final Handler actorHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!isRemoving()) {
                ImageView imageView = ((ImageView) message.obj);
                if (imageView != null) {
                    Actor actor = (Actor) imageView.getTag();
                    if (null != actor) {
                        imageView.setImageBitmap(actor.bitmap);
                        imageView.invalidate();
                    }
                }
            }

        }
    };

    /**
     * Turns the fetched title state into the Netflix label and the menu behind it, with view queue
     * first and cancel last. Bit 8 adds instant remove and move actions, otherwise bit 0x10 adds
     * instant add actions; bit 1 adds disc remove and move, otherwise bit 2 disc add, otherwise
     * bit 4 disc save. For mask 0x12 the menu is view queue, instant add top and bottom, disc add
     * top and bottom, cancel.
     */
    private final Handler mNetflixTitleStateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Main main = (Main) getActivity();
            if ((main != null) && !isRemoving()) {
                View view = getView();
                if ((null != view) && (null != mNetflixTitleState)) {
                    TextView netflixText = (TextView) view.findViewById(R.id.md_netflix);
                    ArrayList<Integer> menuActions = new ArrayList<Integer>();
                    menuActions.add(NETFLIX_ACTION_VIEW_QUEUE);

                    Logger.d("FlxMain",
                            "MovieDetailsFragment.mNetflixTitleStateHandler mNetflixTitleState:"
                                    + mNetflixTitleState);
                    netflixText.setText(R.string.add_to_netflix_queue);
                    // mCategoriesMask is a bit set describing the title's queue states
                    if ((mNetflixTitleState.mCategoriesMask & 8) != 0) {
                        netflixText.setText(R.string.saved_in_queue);
                        menuActions.add(NETFLIX_ACTION_INSTANT_REMOVE);
                        menuActions.add(NETFLIX_ACTION_INSTANT_MOVE_TOP);
                        menuActions.add(NETFLIX_ACTION_INSTANT_MOVE_BOTTOM);
                    } else if ((mNetflixTitleState.mCategoriesMask & 0x10) != 0) {
                        menuActions.add(NETFLIX_ACTION_INSTANT_ADD_TOP);
                        menuActions.add(NETFLIX_ACTION_INSTANT_ADD_BOTTOM);
                    }

                    if ((mNetflixTitleState.mCategoriesMask & 1) != 0) {
                        netflixText.setText(R.string.saved_in_queue);
                        menuActions.add(NETFLIX_ACTION_DVD_REMOVE);
                        menuActions.add(NETFLIX_ACTION_DVD_MOVE_TOP);
                        menuActions.add(NETFLIX_ACTION_DVD_MOVE_BOTTOM);
                    } else if ((mNetflixTitleState.mCategoriesMask & 2) != 0) {
                        menuActions.add(NETFLIX_ACTION_DVD_ADD_TOP);
                        menuActions.add(NETFLIX_ACTION_DVD_ADD_BOTTOM);
                    } else if ((mNetflixTitleState.mCategoriesMask & 4) != 0) {
                        menuActions.add(NETFLIX_ACTION_DVD_SAVE);
                    }

                    // The final label is decided here, overriding those set above: bit 1 or 8
                    // gives saved, else bit 4 gives save, else bit 2 or 0x10 gives add; a mask of
                    // 0 keeps the add label set first.
                    if ((mNetflixTitleState.mCategoriesMask & 9) != 0) {
                        netflixText.setText(R.string.saved_in_queue);
                    } else if ((mNetflixTitleState.mCategoriesMask & 4) != 0) {
                        netflixText.setText(R.string.save_to_netflix_queue);
                    } else if ((mNetflixTitleState.mCategoriesMask & 0x12) != 0) {
                        netflixText.setText(R.string.add_to_netflix_queue);
                    }
                    menuActions.add(NETFLIX_ACTION_CANCEL);
                    netflixText.setVisibility(View.VISIBLE);
                    netflixText.setOnClickListener(MovieDetailsFragment.this);
                    netflixText.setFocusable(true);

                    // array list to int[] array
                    int totalActions = menuActions.size();
                    Logger.d("FlxMain", "menuActions:" + menuActions);
                    // A fresh array replaces the field, so the next tap on the panel builds its
                    // dialog from this state.
                    mNetflixMenuToAction = new int[totalActions];
                    for (int i = 0; i < totalActions; i++) {
                        mNetflixMenuToAction[i] = menuActions.get(i);
                    }
                }
            }
        }
    };

    /**
     * Fetches the title state for the movie's netflix property on Main's timer after 100 ms and
     * posts to mNetflixTitleStateHandler. On any caught exception nothing is posted, so the
     * previous label and menu stay. Each queue change calls it again to refresh them.
     */
    private void ScheduleNetflixTitleState() {
        TimerTask checkNetflixQueueTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The field is assigned before the message is sent so the handler reads the
                    // new value.
                    mNetflixTitleState = NetflixDao.fetchTitleState(mMovie
                            .getProperty("netflix"));
                    mNetflixTitleStateHandler.sendEmptyMessage(0);
                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleNetflixTitleState OAuthMessageSignerException", e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleNetflixTitleState OAuthExpectationFailedException", e);
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsFragment.ScheduleNetflixTitleState IOException", e);
                } catch (JSONException e) {
                    Logger.e("FlxMain", "MovieDetailsFragment.ScheduleNetflixTitleState JSONException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                }
            }
        };
        final Main main = ((Main) getActivity());
        if ((main != null) && (main.mPageTimer != null)) {
            ((Main) getActivity()).mPageTimer.schedule(checkNetflixQueueTask, 100);
        }
    }

    /**
     * Posts the title to the given queue at nPosition, 1 for top and 0 for bottom, then refreshes
     * the title state. A NetflixException asks Main to show the Netflix error dialog; other
     * failures are only logged and leave the title state unrefreshed.
     */
    private void ScheduleAddToQueue(final int nPosition, final String queueType) {
        TimerTask netflixAddQueueTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    NetflixDao.postQueueItem(mMovie.getProperty("netflix"),
                            nPosition, queueType);
                    ScheduleNetflixTitleState();
                    Trackers.instance().track("/netflix/addtoqueue" + queueType, "position:" + nPosition);

                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleAddToQueue OAuthMessageSignerException", e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleAddToQueue OAuthExpectationFailedException", e);
                } catch (ClientProtocolException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleAddToQueue ClientProtocolException", e);
                } catch (OAuthNotAuthorizedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleAddToQueue OAuthNotAuthorizedException", e);
                } catch (NetflixException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleAddToQueue NetflixException message:" + e.mMessage,
                            e);
                    NetflixShowExceptionDialog();
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsFragment.ScheduleAddToQueue IOException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (((Main) getActivity()).mPageTimer != null) {
            ((Main) getActivity()).mPageTimer.schedule(netflixAddQueueTask, 100);
        }
    }

    /**
     * Moves the title to the bottom by deleting it from the queue and posting it again at position
     * 0. The id given to deleteQueueItem is the netflix URL from character 37 on, the same id
     * ScheduleRemoveFromQueue derives.
     */
    private void ScheduleMoveToBottom(final String queueType) {
        TimerTask netflixMoveToBottom = new TimerTask() {
            @Override
            public void run() {
                try {
                    String movieUrl = mMovie.getProperty("netflix");
                    Logger.d("FlxMain", "MovieDetailsFragment.ScheduleMoveToBottom movieUrl:"
                            + movieUrl + " queueType:" + queueType);
                    String movieUrlId = movieUrl.substring(37, movieUrl.length());
                    NetflixDao.deleteQueueItem(movieUrlId, queueType);
                    NetflixDao.postQueueItem(mMovie.getProperty("netflix"),
                            0 /* position */, queueType);
                    ScheduleNetflixTitleState();
                    Trackers.instance().track("/netflix/movetobottom" + queueType, "position:");

                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleMoveToBottom OAuthMessageSignerException", e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleMoveToBottom OAuthExpectationFailedException", e);
                } catch (ClientProtocolException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleMoveToBottom ClientProtocolException", e);
                } catch (OAuthNotAuthorizedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleMoveToBottom OAuthNotAuthorizedException", e);
                } catch (NetflixException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleAddToQueue NetflixException message:" + e.mMessage,
                            e);
                    NetflixShowExceptionDialog();
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsFragment.ScheduleMoveToBottom IOException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (((Main) getActivity()).mPageTimer != null) {
            ((Main) getActivity()).mPageTimer.schedule(netflixMoveToBottom, 100);
        }
    }

    /**
     * Deletes the title from the given queue, records the removal, then refreshes the title state.
     */
    private void ScheduleRemoveFromQueue(final String qtype) {
        TimerTask netflixDeleteQueueTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    String movieUrl = mMovie.getProperty("netflix");
                    String movieUrlId = movieUrl.substring(37, movieUrl.length());
                    Logger.d("FlxMain", "MovieDetailsFragment.ScheduleRemoveFromQueue movieUrl:"
                            + movieUrl + " movieUrlId:" + movieUrlId);
                    NetflixDao.deleteQueueItem(movieUrlId, qtype);
                    // qtype is "/queues/disc/available" or "/queues/instant/available"
                    Trackers.instance().track(
                            "/netflix/removefromqueue" + qtype,
                            "Delete"
                    );
                    ScheduleNetflixTitleState();
                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleRemoveFromQueue OAuthMessageSignerException", e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleRemoveFromQueue OAuthExpectationFailedException", e);
                } catch (ClientProtocolException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleRemoveFromQueue ClientProtocolException", e);
                } catch (OAuthNotAuthorizedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsFragment.ScheduleRemoveFromQueue OAuthNotAuthorizedException", e);
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsFragment.ScheduleRemoveFromQueue IOException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                }
            }
        };

        if (((Main) getActivity()).mPageTimer != null) {
            ((Main) getActivity()).mPageTimer.schedule(netflixDeleteQueueTask, 100);
        }
    }

    /**
     * Redraws the whole page on the handler's thread after a detail load; skipped once the
     * activity is gone or the fragment is being removed.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Main main = (Main) getActivity();
            if ((main != null) && !isRemoving()) {
                Logger.d("FlxMain", "MovieDetailsFragment.refreshHandler run...");
                populatePage();
            }
        }
    };

    /**
     * Loads full details on Main's timer thread after delay ms: seasons through the legacy season
     * call, movies through the API component. On success it resets the retry counter, schedules
     * the Netflix state when a Netflix user exists, fetches the user's own review unless one was
     * just entered, and posts refreshHandler. A DaoException from the detail fetch goes to
     * retryLogic; retryAction below reschedules this load. A failed review fetch is only logged
     * and the page still refreshes.
     */
    private void ScheduleLoadMovieTask(final long delay) {
        TimerTask loadMovieTask = new TimerTask() {
            @Override
            public void run() {
                Main main = (Main) getActivity();
                // The task may run after the page closed; this check keeps a detached fragment
                // from fetching.
                if ((main != null) && !isRemoving()) {
                    Logger.d("FlxMain", "MovieDetailsFragment.ScheduleLoadMovieTask.run mMovieId:"
                            + mMovieId);

                    try {
                        // Download and refresh the movie details
                        mMovie = isSeason ? MovieDao.getSeasonDetailLegacy(mMovieId) : components().apis().movie()
                                .getMovieDetail(mMovieId);
                        if (null != ElrorixApplication.getNetflixUserId()) {
                            ScheduleNetflixTitleState();
                        }

                        // Cleared once the detail fetch succeeds, before the review fetch, whose
                        // failure does not reach retryLogic.
                        mRetryCount = 0;

                        // movie review
                        if (!mFromRating
                                && (null != ElrorixApplication.getPlatformUsername())) {
                            String elrorixId = ElrorixApplication.getElrorixId();
                            try {
                                mReview = ProfileDao.getUserMovieReview(elrorixId,
                                        Long.toString(mMovieId));
                            } catch (DaoException de) {
                                Logger.e("FlxMain", "Error from review", de);
                            }
                        }

                        // Execute the foreground update method
                        refreshHandler.sendEmptyMessage(0);
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "MovieDetailsFragment.ScheduleLoadMovieTask.run DaoException",
                                de);
                        retryLogic(de);
                    }
                }
            }
        };

        // Nothing is scheduled once the activity is finishing, so a closing page starts no new
        // fetch.
        final Main main = (Main) getActivity();
        if ((main != null) && !main.isFinishing() && (main.mPageTimer != null)) {
            main.mPageTimer.schedule(loadMovieTask, delay);
        }
    }

    @Override
    protected void retryAction() {
        // Retries reuse the full load task with a one-second delay instead of the 100 ms used from
        // onResume.
        ScheduleLoadMovieTask(1000);
    }

    /**
     * Hands the request to Main's Handler, with this fragment as msg.obj, rather than touching the
     * UI from the timer thread that calls it.
     */
    private void NetflixShowExceptionDialog() {
        Message msg = Message.obtain();
        msg.obj = this;
        msg.what = DIALOG_NETFLIX_EXCEPTION;
        ((Main) getActivity()).mShowDialogHandler.sendMessage(msg);

    }

    /**
     * Sent after every action-menu choice, cancel included, so Main can remove the dialog.
     */
    private void NetflixRemoveMenuDialog() {
        Message msg = Message.obtain();
        msg.obj = this;
        msg.what = DIALOG_NETFLIX_ACTION;
        ((Main) getActivity()).mRemoveDialogHandler.sendMessage(msg);
    }

    /**
     * Maps each row of the Netflix action dialog to an action code; null until the first title
     * state arrives, which keeps the Netflix tap inert.
     */
    private int mNetflixMenuToAction[] = null;

    /**
     * Dispatches on view id; nothing happens while mMovie is null.
     */
    @Override
    public void onClick(View v) {
        if (null == mMovie) {
            return;
        }

        View view = getView();
        switch (v.getId()) {
        // Review rows: the tag is the row's combined index, defaulting to 0 when missing, passed
        // with the movie id to ReviewFragment.
        case R.layout.criticreview_item:
            Integer reviewIndex = (Integer) v.getTag();

            Intent i = new Intent("REVIEW_PAGE", null, getActivity(), ReviewFragment.class);
            reviewIndex = (reviewIndex == null) ? 0 : reviewIndex;
            Logger.d("FlxMain", "MovieDetailsFragment reviewIndex:" + reviewIndex);
            i.putExtra("REVIEW_INDEX", reviewIndex);
            i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
            ((Main) getActivity()).startFragment(i, ReviewFragment.class);
            break;
        case R.id.md_rating_panel:
            if (mMovie != null) {
            }
            break;
        case R.id.moviePhotos:
        case R.id.viewPhotos:
            if (null != mMovie) {
            }
            break;
        // Loads critic reviews from the fourth on into the more layout. Their tags start after all
        // friend and user reviews plus the three critic rows shown; with 2, 4 and 5 earlier
        // reviews the fourth critic gets tag 14, following 11 to 13.
        case R.id.md_critic_loadmore_rl:
            LinearLayout criticPanel = (LinearLayout) view.findViewById(R.id.md_criticreviews_linearlayout_more);
            ArrayList<? extends Review> criticReviewList = mMovie.getCriticReviewsList();
            int moreCriticReviewStart = mMovie.getFriendWantToSeeListSize()
                    + mMovie.getFriendRatedReviewsListSize() + mMovie.getUserReviewsList().size()
                    + REVIEW_SUBSET_COUNT;
            loadCriticReviews(REVIEW_SUBSET_COUNT,
                    criticReviewList.size(),
                    moreCriticReviewStart,
                    criticPanel,
                    criticReviewList);
            // Hiding the tapped panel keeps the same rows from being appended twice.
            criticPanel.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            break;
        // Loads user reviews from the fourth on; the start tag skips both friend lists and the
        // three user rows shown, so with 2 and 4 friend entries the fourth user review gets tag 9.
        case R.id.md_user_loadmore_rl:
            int moreUserReviewStart = mMovie.getFriendWantToSeeListSize()
                    + mMovie.getFriendRatedReviewsListSize() + REVIEW_SUBSET_COUNT;
            LinearLayout userPanel = (LinearLayout) view.findViewById(R.id.md_user_more_reviews_ll);
            ArrayList<? extends Review> userReviewList = mMovie.getUserReviewsList();
            loadUserReviews(REVIEW_SUBSET_COUNT,
                    userReviewList.size(),
                    moreUserReviewStart,
                    userPanel,
                    userReviewList);
            userPanel.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            break;
        // Friend want-to-see rows come first in the combined order, so the extra rows start at tag
        // REVIEW_SUBSET_COUNT.
        case R.id.movie_load_more_friends_wts:
            int moreFriendWantToSeeStart = REVIEW_SUBSET_COUNT;
            LinearLayout moreWantToSeeLayout = (LinearLayout) view
                    .findViewById(R.id.movie_more_friends_wts);
            loadFriendReviews(REVIEW_SUBSET_COUNT,
                    mMovie.getFriendWantToSeeListSize(),
                    moreFriendWantToSeeStart,
                    moreWantToSeeLayout,
                    mMovie.getFriendWantToSeeList());
            moreWantToSeeLayout.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            break;
        // Extra friend rating rows start after all want-to-see rows plus the three ratings shown;
        // with 2 want-to-see entries the fourth rating gets tag 5.
        case R.id.movie_load_more_friends_ratings:
            int moreFriendRatedStart = mMovie.getFriendWantToSeeListSize() + REVIEW_SUBSET_COUNT;
            LinearLayout moreRatingsLayout = (LinearLayout) view
                    .findViewById(R.id.movie_more_friends_ratings);
            loadFriendReviews(REVIEW_SUBSET_COUNT,
                    mMovie.getFriendRatedReviewsListSize(),
                    moreFriendRatedStart,
                    moreRatingsLayout,
                    mMovie.getFriendRatedReviewsList());
            moreRatingsLayout.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            break;
        case R.id.md_trailer_panel:
            if (mMovie != null) {
                Starter.launchTrailer(mMovie, getActivity(), null);
            }
            break;
        case R.id.md_showtimes_panel:
            Logger.d("FlxMain", "MovieDetailsFragment.onClick md_showtimes_panel");
            if (mMovie != null) {
                Logger.d("FlxMain", "MovieDetailsFragment.onClick md_showtimes_panel mMovie:" + mMovie);
                Intent intent = new Intent("DETAILS", null, getActivity(),
                        ShowtimesFragment.class);
                intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
                ((Main) getActivity()).startFragment(intent, ShowtimesFragment.class);
            }
            break;
        // Each link case records the visit, then opens the URL from the matching movie property
        // with an ACTION_VIEW intent.
        case R.id.md_links_elrorix:
            Trackers.instance().track(getGaTagPrefix() + "/website/elrorix",
                    getGaTitlePrefix() + "Info (Elrorix) - " + mMovie.getProperty("title"));
            Intent elrorixIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mMovie.getProperty("elrorix")));
            startActivity(elrorixIntent);
            break;
        case R.id.md_links_imdb:
            Trackers.instance().track(getGaTagPrefix() + "/website/imdb",
                    getGaTitlePrefix() + "Info (IMDB) - " + mMovie.getProperty("title"));
            Intent imdbIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mMovie.getProperty("imdb")));
            startActivity(imdbIntent);
            break;
        case R.id.md_links_rt:
            Trackers.instance().track(getGaTagPrefix() + "/website/rottentomatoes",
                    getGaTitlePrefix() + "Website (RT) - " + mMovie.getProperty("title"));
            Intent rottenTomatoIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mMovie.getProperty("rottentomatoes")));
            startActivity(rottenTomatoIntent);
            break;
        // Shows the menu directly from onCreateDialog rather than through Main's dialog handler; a
        // null menu means the title state has not arrived yet.
        case R.id.md_netflix:
            Logger.d("FlxMain", "MovieDetailsFragment.onClick : md_netflix mNetflixMenuToAction:"
                    + mNetflixMenuToAction);
            if (mNetflixMenuToAction != null) {
                onCreateDialog(DIALOG_NETFLIX_ACTION).show();
            }
            break;
        case R.id.md_getglue:
            if (mMovie != null) {
                Trackers.instance().trackEvent("/getglue", null, "GetGlue", "Click");
                // ApiBuilder builds the URL from the movie, and Starter opens it in the browser.
                String url = ApiBuilder.getGlue(mMovie);
                Starter.launchBrowser(url, getActivity());
            }
            break;
        case R.id.md_episodes_panel:
            Toast.makeText(
                    getActivity(),
                    "Feature coming soon, please visit Elrorix.com on PC or Mac to watch episodes in the meantime.",
                    Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

    /**
     * A returned rating creates mReview with type 1 when none exists and copies the comment and
     * stars from the extras. mFromRating then stops the next detail load from overwriting it, and
     * that load's refresh draws the new stars. Other request codes and non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULTCODE_REVIEW) {
                mFromRating = true;
                Bundle extras = data.getExtras();
                if (mReview == null) {
                    mReview = new Review();
                    mReview.type = 1;
                }
                mReview.comment = extras.getString("net.elrorix.ReviewComment");
                Logger.d("FlxMain", "MovieDetails onActivityResult comment:" + mReview.comment);
                mReview.stars = extras.getDouble("net.elrorix.ReviewStars");
            }
        }
    }

    /**
     * Inflates one actor row, fills the name and optional character text, and sets the picture
     * from the Actor's bitmap or queues a download with actorHandler, falling back to the user
     * drawable. The Actor is stored as the tag on both the image, for actorHandler, and the row,
     * for actorClickListener. A null actor yields an unfilled row with no click handling.
     */
    private View getActorView(Actor actor, View actorView) {
        View view = mLayoutInflater.inflate(R.layout.movie_actor_item, null);

        ActorViewHolder viewHolder = new ActorViewHolder();
        viewHolder.actorLayout = (RelativeLayout) view.findViewById(R.id.actorLayout);
        viewHolder.nameView = (TextView) view.findViewById(R.id.actorName);
        viewHolder.charsView = (TextView) view.findViewById(R.id.actorChars);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.actorPhoto);

        if (null != actor) {
            String name = actor.name;
            viewHolder.nameView.setText(name);

            String chars = actor.chars;
            if (chars != null) {
                viewHolder.charsView.setText(chars);
                viewHolder.charsView.setVisibility(View.VISIBLE);
            }

            viewHolder.imageView.setTag(actor);

            if (null != actor.bitmap) {
                viewHolder.imageView.setImageBitmap(actor.bitmap);
            } else if (null != actor.thumbnailUrl) {
                viewHolder.imageView.setImageResource(R.drawable.user);
                ImageOrder imageOrder = new ImageOrder(4, actor,
                        actor.thumbnailUrl, viewHolder.imageView, actorHandler);
                ((Main) getActivity()).orderImageFifo(imageOrder);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.user);
            }

            viewHolder.actorLayout.setTag(actor);
            // The row gets the actor_item layout id as its view id, and its clicks go to
            // actorClickListener rather than to the fragment's onClick.
            viewHolder.actorLayout.setId(R.layout.actor_item);
            viewHolder.actorLayout.setOnClickListener(actorClickListener);
        }

        return (view);
    }

    /**
     * Builds the Netflix action dialog, or the fixed error dialog; for the action dialog it
     * returns null when no menu exists. Other ids fall through to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int dialog) {
        Dialog createdDialog = null;

        switch (dialog) {
        case DIALOG_NETFLIX_ACTION:
            Logger.d("FlxMain", "MovieDetailsFragment.onCreateDialog DIALOG_NETFLIX_ACTION");
            // Labels are looked up by action code, not by menu position, so a menu of view queue
            // then cancel reads entries 1 and 0 of the string array.
            String netflixMenuReference[] = getResources().getStringArray(R.array.dialog_netflix_action);
            if (mNetflixMenuToAction != null) {
                int menuLength = mNetflixMenuToAction.length;
                String netflixMenuArray[] = new String[menuLength];
                for (int i = 0; i < menuLength; i++) {
                    netflixMenuArray[i] = netflixMenuReference[mNetflixMenuToAction[i]];
                }

                // Each tap looks its action up in mNetflixMenuToAction by row position at the
                // moment of the tap.
                createdDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.netflix_queue)
                        .setItems(netflixMenuArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogWhich, int which) {
                                Logger.d("FlxMain",
                                        "MovieDetailsFragment.onCreateDialog mNetflixMenuToAction[which]:"
                                                + mNetflixMenuToAction[which]);
                                // position 1 is the top of the queue, 0 the bottom
                                switch (mNetflixMenuToAction[which]) {
                                case NETFLIX_ACTION_CANCEL:
                                    // do nothing
                                    break;
                                case NETFLIX_ACTION_VIEW_QUEUE:
                                    Main main = (Main) getActivity();
                                    main.startFragment(new Intent(), NetflixQueueFragment.class);
                                    break;
                                case NETFLIX_ACTION_DVD_REMOVE:
                                    ScheduleRemoveFromQueue("/queues/disc/available");
                                    // Dirty flags are set per queue as these cases pair them: 1
                                    // with the disc available queue, 2 with instant and 3 with
                                    // disc saved; a disc removal sets both 1 and 3.
                                    ElrorixApplication.sNetflixListIsDirty[1] = true;
                                    ElrorixApplication.sNetflixListIsDirty[3] = true;
                                    break;
                                case NETFLIX_ACTION_DVD_ADD_TOP:
                                // Adding to the top and moving to the top share one call at
                                // position 1.
                                case NETFLIX_ACTION_DVD_MOVE_TOP:
                                    ScheduleAddToQueue(1, "/queues/disc/available");
                                    ElrorixApplication.sNetflixListIsDirty[1] = true;
                                    break;
                                case NETFLIX_ACTION_DVD_ADD_BOTTOM:
                                    ScheduleAddToQueue(0, "/queues/disc/available");
                                    ElrorixApplication.sNetflixListIsDirty[1] = true;
                                    break;
                                case NETFLIX_ACTION_DVD_SAVE:
                                    ScheduleAddToQueue(0, "/queues/disc/saved");
                                    ElrorixApplication.sNetflixListIsDirty[3] = true;
                                    break;
                                case NETFLIX_ACTION_INSTANT_REMOVE:
                                    ScheduleRemoveFromQueue("/queues/instant/available");
                                    ElrorixApplication.sNetflixListIsDirty[2] = true;
                                    break;
                                case NETFLIX_ACTION_INSTANT_ADD_TOP:
                                case NETFLIX_ACTION_INSTANT_MOVE_TOP:
                                    ScheduleAddToQueue(1, "/queues/instant/available");
                                    ElrorixApplication.sNetflixListIsDirty[2] = true;
                                    break;
                                case NETFLIX_ACTION_INSTANT_ADD_BOTTOM:
                                    ScheduleAddToQueue(0, "/queues/instant/available");
                                    ElrorixApplication.sNetflixListIsDirty[2] = true;
                                    break;
                                // Move to bottom uses the delete and re-post task rather than a
                                // plain post at position 0.
                                case NETFLIX_ACTION_DVD_MOVE_BOTTOM:
                                    ScheduleMoveToBottom("/queues/disc/available");
                                    ElrorixApplication.sNetflixListIsDirty[1] = true;
                                    break;
                                case NETFLIX_ACTION_INSTANT_MOVE_BOTTOM:
                                    ScheduleMoveToBottom("/queues/instant/available");
                                    ElrorixApplication.sNetflixListIsDirty[2] = true;
                                    break;
                                default:
                                    Logger.d("FlxMain", "MovieDetailsFragment.onCreateDialog -default-");
                                }
                                // Runs after every choice, cancel included.
                                NetflixRemoveMenuDialog();
                            }
                        }).create();
            }
            break;

        // Non-cancelable dialog with a fixed message and one OK button; requested by
        // NetflixShowExceptionDialog when a queue post fails with a NetflixException.
        case DIALOG_NETFLIX_EXCEPTION:
            AlertDialog.Builder netflixAlertBuilder = new AlertDialog.Builder(getActivity());
            netflixAlertBuilder.setTitle("Netflix Error");
            netflixAlertBuilder.setMessage("You can't add movies to your Netflix Queue because it is full.");
            netflixAlertBuilder.setCancelable(false);
            netflixAlertBuilder.setPositiveButton("OK", null);

            createdDialog = netflixAlertBuilder.create();
            break;
        default:
            createdDialog = super.onCreateDialog(dialog);
        }
        return createdDialog;
    }

    protected void NetworkAttemptsCancelled() {
        Logger.d("FlxMain", "MovieDetailsFragment.NetworkAttemptsCancelled()");
    }

    public static int getFlixFragId() {
        return 108;
    }

    /**
     * Logs the info page view with the title, or an empty title when no movie is held. onResume
     * calls it before the detail load, so on a first visit the title comes from what MovieDao
     * returned. A GetGlue impression is counted only when the panel is shown.
     */
    @Override
    public void trackPage() {
        if (mMovie != null) {
            final String title = mMovie.getProperty("title");
            Trackers.instance().track(getGaTagPrefix() + "/info", getGaTitlePrefix() + "Info - " + title);

            if (showGetGlue) {
                Trackers.instance().trackEvent("/getglue", null, "GetGlue", "Impression");
            }
        } else {
            Trackers.instance().track(getGaTagPrefix() + "/info", getGaTitlePrefix() + "Info - " + "");
        }
    }

    /**
     * Groups the views of one actor row while getActorView fills them; a new holder is made per
     * call and not kept on the view.
     */
    private static final class ActorViewHolder {
        RelativeLayout actorLayout;
        TextView nameView;
        TextView charsView;
        ImageView imageView;
    }
}
