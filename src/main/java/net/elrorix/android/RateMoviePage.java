/*
 * Screen where the user rates a movie with stars, marks it want-to-see or not-interested, adds a
 * comment and saves it through a background post. On each resume, getExtras builds mReview from
 * the intent extras, populatePage maps its stars to a mode in mSelectedWidget, and selectionSet
 * drives the toggles and rating bar from that mode. Saving copies the widget state back into
 * mReview, shows the progress dialog, and posts on a helper thread; two main-thread handlers then
 * finish with RESULT_OK or show an error dialog. If the user is not connected, mPromoHandler first
 * opens ConnectRatePage and waits for its result.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.elrorix.android.activity.common.FacebookPublish;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.ToggleImageButton;

import java.io.IOException;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.SelfNewReview;

import org.json.JSONException;
import org.json.JSONObject;

public class RateMoviePage extends ElrorixActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private Long mMovieId = 0L;
    /**
     * Mode of the screen: 0 nothing chosen, 1 want-to-see, 2 not interested, 3 star rating;
     * populatePage, onClick, onRatingChanged and saveReviewStars all read or write it.
     */
    private int mSelectedWidget = 0;
    private ToggleImageButton mWtsButton;
    private ToggleImageButton mNiButton;
    private RatingBar mRatingBar;
    private EditText mCommentEditText;
    private ProgressDialog mSavingDialog;
    /**
     * Null until getExtras reads the extra or onActivityResult sets it true; mPromoHandler and
     * onPrepareOptionsMenu read it as a plain boolean.
     */
    private Boolean mIsConnected = null;
    /**
     * Launching intent, reused as the result intent that carries the saved stars, comment and feed
     * URL back to the caller.
     */
    private Intent mIntent;
    /**
     * Shared between the UI callbacks and the posting runnable, which reads it on another thread.
     */
    private SelfNewReview mReview;
    private CheckBox postFacebookCheckbox;
    /**
     * Written by the posting runnable and read later by handlePostSuccess to decide whether to
     * look for a feed URL.
     */
    private boolean postNewsFeed;
    private boolean isSourceMovieList;
    private String mMovieTitle;
    private ApiBuilder.RatingSourceCode ratingSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntent = getIntent();
        this.setContentView(R.layout.page_rate_movie);

        createActionBar();
        setActionBarTitle(R.string.rate_movie_title);

        mWtsButton = (ToggleImageButton) findViewById(R.id.want_to_see_button);
        mWtsButton.setOnClickListener(this);

        mNiButton = (ToggleImageButton) findViewById(R.id.not_interested_button);
        mNiButton.setOnClickListener(this);

        mRatingBar = (RatingBar) findViewById(R.id.rating);
        mRatingBar.setOnRatingBarChangeListener(this);

        mCommentEditText = (EditText) findViewById(R.id.comment);

        postFacebookCheckbox = (CheckBox) findViewById(R.id.post_ratings_to_facebook_checkbox);
        // postNewsFeed is true only when this checkbox is visible and checked, so it starts hidden
        // and unchecked.
        postFacebookCheckbox.setVisibility(View.GONE);
        postFacebookCheckbox.setChecked(false);

        // The flag is stored before FacebookPublish starts, so later creates skip this branch and
        // the prompt opens at most once per stored preference.
        if (AccountManager.isPlatformFacebook() && !FacebookPublish.hasRequestedPublishPermission() && !components().sharedPrefs().getHasRequestedPublishPermission() && !components().sharedPrefs().getFacebookMigration()) {
            components().sharedPrefs().setHasRequestedPublishPermission(true);
            Intent i = new Intent(RateMoviePage.this, FacebookPublish.class);
            startActivity(i);
        }
    }

    /**
     * Runs on every onResume; any extra missing from the bundle falls back to 0, null or false.
     */
    private void getExtras() {
        Logger.d("FlxMain", "RateMoviePage.getExtras");
        Bundle mExtras = this.getIntent().getExtras();
        if (mExtras != null) {
            mMovieId = mExtras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            this.mMovieTitle = mExtras.getString("title");
            Double stars = mExtras.getDouble("net.elrorix.android.EXTRA_REVIEW_STARS");
            String comment = mExtras.getString("net.elrorix.android.EXTRA_REVIEW_COMMENT");
            // The extra is used as an ordinal: a missing extra gives 0 and so the first constant,
            // while a value outside the enum's range throws.
            ratingSource = ApiBuilder.RatingSourceCode.values()[mExtras.getInt("net.elrorix.android.EXTRA_SRC_POSITION")];
            isSourceMovieList = mExtras.getBoolean("net.elrorix.android.EXTRA_IS_LIST");
            mIsConnected = mExtras.getBoolean("net.elrorix.IsConnected");

            // review might not exist in the case of ConnectRatePage redirect
            if (mIsConnected && mReview == null) {
                // Only built when no review exists yet, so a review restored by
                // onRestoreInstanceState, which runs before onResume, keeps its values instead of
                // the intent's.
                mReview = new SelfNewReview(mMovieId);
                mReview.comment = comment;
                mReview.stars = stars;
            }
            components().gaTracker().track("/movie/info/myRating", "Add Rating - " + mMovieTitle);
        } else {
            Logger.e("FlxMain", "Missing the bundle extras... ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getExtras();
        populatePage();
        // Posting the message defers the connection check until after onResume returns on the main
        // looper.
        mPromoHandler.sendEmptyMessage(0);
    }

    /**
     * When nothing is chosen both toggles are checked; otherwise both are unchecked and only the
     * chosen one is marked selected. Example: mode 1 gives both unchecked, want-to-see selected
     * and the bar at 0; mode 3 with 0 stars checks both toggles again.
     */
    private void selectionSet() {
        if (mSelectedWidget != 0) {
            mWtsButton.setChecked(false);
            mNiButton.setChecked(false);
        } else {
            mWtsButton.setChecked(true);
            mNiButton.setChecked(true);
        }
        if (mSelectedWidget == 1) {
            mWtsButton.setSelected(true);
            mNiButton.setSelected(false);
        } else if (mSelectedWidget == 2) {
            mWtsButton.setSelected(false);
            mNiButton.setSelected(true);
        } else {
            mWtsButton.setSelected(false);
            mNiButton.setSelected(false);
        }

        if ((mSelectedWidget == 3) && (mReview != null)) {
            mRatingBar.setRating((float) mReview.stars);
            if (mReview.stars == 0.0) {
                mWtsButton.setChecked(true);
                mNiButton.setChecked(true);
            }
        } else {
            // mReview could be null, but stars set via onRatingChanged()
            mRatingBar.setRating(0f);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d("FlxMain", "RateMoviePage.onSaveInstanceState");
        // saveReviewStars writes into mReview, so a review must exist even if none was loaded.
        if (mReview == null) {
            mReview = new SelfNewReview(mMovieId);
        }

        // Copy the live widget values in first, so the saved state matches the screen and not the
        // last save.
        saveReviewStars(); // update review stars
        saveReviewComment(); // update review comment
        outState.putDouble("net.elrorix.android.EXTRA_REVIEW_STARS", mReview.stars);
        outState.putString("net.elrorix.android.EXTRA_REVIEW_COMMENT", mReview.comment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d("FlxMain", "RateMoviePage.onRestoreInstanceState");
        if (mReview == null) {
            // mMovieId may still be 0 here because getExtras only runs in the later onResume, so
            // the id comes straight from the intent.
            mReview = new SelfNewReview(getIntent().getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0L));
        }

        mReview.stars = savedInstanceState.getDouble("net.elrorix.android.EXTRA_REVIEW_STARS");
        mReview.comment = savedInstanceState.getString("net.elrorix.android.EXTRA_REVIEW_COMMENT");
    }

    private void populatePage() {
        Logger.d("FlxMain", "RateMoviePage.populatePage");
        // Nothing is shown while there is no review; 0 stars means no choice, and any other value
        // that is neither want-to-see nor not-interested counts as a star rating.
        if (mReview != null) {
            if (mReview.stars == 0.0) {
                invalidateOptionsMenu();
                mSelectedWidget = 0;
            } else if (mReview.isWantToSee()) {
                mSelectedWidget = 1;
            } else if (mReview.isNotInterested()) {
                mSelectedWidget = 2;
            } else {
                mSelectedWidget = 3;
            }
            selectionSet();
            mCommentEditText.setText(mReview.comment);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Returns RESULT_CANCELED with the original intent, and the key still goes to super.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_BACK)) {
            Logger.d("FlxMain", "RateMoviePage.onKeyDown - call finish");
            this.setResult(RESULT_CANCELED, mIntent);
            finish();
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Tapping the active toggle clears it with 0 stars; tapping the other stores 5.5 for
     * want-to-see or 6.0 for not interested. Example: in mode 1, a want-to-see tap gives mode 0
     * and 0 stars. mReview must already exist here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.want_to_see_button:
            if (mSelectedWidget == 1) { // toggle off
                mSelectedWidget = 0;
                mReview.stars = 0;
            } else {
                mSelectedWidget = 1;
                mReview.stars = 5.5;
            }
            break;
        case R.id.not_interested_button:
            if (mSelectedWidget == 2) { // toggle off
                mSelectedWidget = 0;
                mReview.stars = 0;
            } else {
                mSelectedWidget = 2;
                mReview.stars = 6.0;
            }
            break;
        }
        // Since the mode is not 3, selectionSet resets the bar to 0, and invalidating the menu
        // re-checks whether Save is enabled.
        selectionSet();
        invalidateOptionsMenu();
    }

    /**
     * In mode 0 the stars are left as they are, which keeps the 0 set by a toggle-off.
     */
    private void saveReviewStars() {
        switch (mSelectedWidget) {
        case 1:
            mReview.stars = 5.5;
            break;
        case 2:
            mReview.stars = 6.0;
            break;
        case 3:
            mReview.stars = mRatingBar.getRating();
            break;
        }
    }

    private void saveReviewComment() {
        mReview.comment = mCommentEditText.getText().toString();
    }

    /**
     * The UI values are copied into mReview on the main thread before the runnable starts, so the
     * post sends what is on screen; dialog 1 is the saving progress dialog.
     */
    private void saveRating() {
        Logger.i("FlxMain", "review " + mReview);
        saveReviewStars();
        saveReviewComment();
        this.showDialog(1);

        Runnable postReview = new Runnable() {
            public void run() {
                try {
                    String elrorixId = ElrorixApplication.getElrorixId();
                    postNewsFeed = (postFacebookCheckbox != null && postFacebookCheckbox.getVisibility() == View.VISIBLE && postFacebookCheckbox
                            .isChecked());
                    // An IOException from this post or the tracker calls skips the success message
                    // and goes to handlePostFail instead.
                    JSONObject response = ProfileDao.postUserMovieReview(elrorixId, mReview, postNewsFeed, ratingSource);
                    if (isSourceMovieList) {
                        components().movieTracker().onMovieListRate(MovieDao.getMovie(mMovieId), mReview, RateMoviePage.this);
                    } else {
                        components().movieTracker().onMovieDetailRate(MovieDao.getMovie(mMovieId), mReview, RateMoviePage.this);
                    }
                    // The response travels as the message object so the main-thread handler can
                    // read the feed URL.
                    handlePostSuccess.sendMessage(Message.obtain(handlePostSuccess, 0, response));
                } catch (IOException e) {
                    Logger.e("FlxMain", "RateMoviePage.saveRating", e);
                    handlePostFail.sendEmptyMessage(0);
                }
            }
        };
        // The post runs through the shared thread helper with a delay argument of 10, off the UI
        // thread.
        components().threadHelper().schedule(postReview, 10L);
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * touch views and finish.
     */
    private final Handler handlePostSuccess = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mIntent.putExtra("net.elrorix.android.EXTRA_REVIEW_COMMENT", mReview.comment);
            mIntent.putExtra("net.elrorix.android.EXTRA_REVIEW_STARS", mReview.stars);
            // save our updates in the movie cache
            components().movieCache().getMovie(mMovieId).updateSelfReview(mReview, false);
            // Grab the Newsfeed URL from the API response and pass along in the
            // intent received by the parent triggered when RateMoviePage
            // finishes.
            if (postNewsFeed && (message != null) && (message.obj != null)) {
                JSONObject response = (JSONObject) message.obj;
                // A feed URL is forwarded only when a newsfeed post was requested, the device is
                // on Wi-Fi, and the response holds a non-empty "newsfeedUrl".
                if (ElrorixApplication.isWifi() && response.has("newsfeedUrl")) {
                    try {
                        String feedUrl = response.getString("newsfeedUrl");
                        if (!"".equals(feedUrl)) {
                            mIntent.putExtra("net.elrorix.android.EXTRA_FEED_URL", feedUrl);
                        }
                    } catch (JSONException e) {
                        Logger.w("FlxMain", "problem parsing response " + response, e);
                    }
                }
            }
            RateMoviePage.this.setResult(RESULT_OK, mIntent);
            finish();
        }
    };

    private final Handler handlePostFail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "RateMoviePage.handlePostFail run...");
            // Skips the error dialog when the activity is already closing.
            if (!RateMoviePage.this.isFinishing()) {
                showDialog(2);
            }
        }
    };

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Logger.d("FlxMain", "RateMoviePage.onRatingChanged rating:" + rating);
        // Any nonzero rating switches to mode 3, even a programmatic one; a zero rating leaves the
        // mode as it was.
        if (rating != 0.0f) {
            mSelectedWidget = 3;
        }
        // Only user changes write into mReview. The setRating inside selectionSet passes the same
        // value with fromUser false, so it does not loop back here.
        if (mRatingBar != null && fromUser) {
            if (mReview == null) {
                mReview = new SelfNewReview(mMovieId);
            }
            mReview.stars = mRatingBar.getRating();
            selectionSet();
        }
        invalidateOptionsMenu();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Cancelable, including by touching outside, so the user can dismiss it while the post is
        // still running.
        case 1:
            mSavingDialog = new ProgressDialog(this);
            mSavingDialog.setMessage(getResources().getString(R.string.dialog_message_saving_review));
            mSavingDialog.setIndeterminate(true);
            mSavingDialog.setCancelable(true);

            mSavingDialog.setCanceledOnTouchOutside(true);

            dialog = mSavingDialog;
            break;
        case 2:
            dialog = new AlertDialog.Builder(RateMoviePage.this).setMessage("The network connection failed.").setTitle(
                    "Network Error").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // Dismissing the error also removes the progress dialog, so the next showDialog(1)
                // builds a fresh one.
                public void onClick(DialogInterface dialog, int whichButton) {
                    if ((mSavingDialog != null) && mSavingDialog.isShowing()) {
                        RateMoviePage.this.removeDialog(1);
                    }
                }
            }).create();
            break;
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from ConnectRatePage. The extra is written too because the following
        // onResume calls getExtras, which would otherwise read false again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                mIsConnected = true;
                // also record the connection in the intent extras
                Intent i = getIntent();
                i.putExtra("net.elrorix.IsConnected", Boolean.valueOf(true));
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private final Handler mPromoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs after each resume; once connected, nothing is launched.
            if (!mIsConnected) {
                Intent connectRate = new Intent(RateMoviePage.this, ConnectRatePage.class);
                startActivityForResult(connectRate, 1);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rate_movie, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // Save starts the post; any other item goes to the default handling.
        case R.id.save_button:
            saveRating();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveButton = menu.findItem(R.id.save_button);
        // Save is enabled only while connected and when either the bar or the stored stars are
        // nonzero. Example: want-to-see has the bar at 0 but 5.5 stars, so Save is on, while mode
        // 0 with both at 0 turns it off. When not connected, the item stays as inflated.
        if (mIsConnected && (saveButton != null)) {
            if ((mRatingBar.getRating() == 0.0f) && (mReview.stars == 0)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }
        return true;
    }
}
