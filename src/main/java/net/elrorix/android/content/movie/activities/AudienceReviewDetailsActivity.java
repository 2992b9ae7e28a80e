/*
 * Shows one audience review in AudienceReviewDetailsFragment. start flattens an AudienceReview
 * into intent extras under the PARAM_* keys. onCreate reads them back, titles the toolbar with the
 * movie name and adds the fragment on a fresh start. Missing extras are reported to Crashlytics
 * and the screen closes without reading any field.
 */
package net.elrorix.android.content.movie.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.AudienceReview;
import unnamed.AudienceReviewDetailsFragment;

public class AudienceReviewDetailsActivity extends FandangoActivity
{
    /**
     * Extra keys shared by start and onCreate; both sides must use the same constants.
     */
    public static final String PARAM_MOVIE_NAME = "param_movie_name";
    public static final String PARAM_USER_NAME = "param_user_name";
    public static final String PARAM_RATING = "param_rating_name";
    public static final String PARAM_COMMENT = "param_comment";
    public static final String PARAM_USER_IMAGE = "param_user_image";
    public static final String PARAM_IS_INTERESTED = "param_is_interested";
    public static final String PARAM_ICON = "param_icon";

    public static void start(Context context, String movieName, AudienceReview review)
    {
        Intent intent = new Intent(context, AudienceReviewDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_MOVIE_NAME, movieName);
        bundle.putString(PARAM_USER_NAME, review.getUserName());
        // Stored as a double, so onCreate reads it with getDouble; a missing value reads as 0.
        bundle.putDouble(PARAM_RATING, review.getRating());
        bundle.putString(PARAM_COMMENT, review.getComment());
        bundle.putString(PARAM_USER_IMAGE, review.getUserImage());
        // The key is written only for a non-null value, so the receiver can tell three states
        // apart: null leaves the key absent, while true and false are stored.
        if (review.getIsInterested() != null)
            bundle.putBoolean(PARAM_IS_INTERESTED, review.getIsInterested());
        bundle.putString(PARAM_ICON, review.getIcon());
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_critic_review_details);

        // The title set inside initTool is replaced by the movie name once the extras are read.
        initTool();

        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            // Recorded as a non-fatal exception; finish and return stop onCreate before any extra
            // is read.
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("AudienceReviewDetailsActivity requires data"));
            finish();
            return;
        }

        // Each text field falls back to "" when its key is missing, and the rating falls back to
        // 0.
        String movieName = extras.getString(PARAM_MOVIE_NAME, "");
        String userName = extras.getString(PARAM_USER_NAME, "");
        double rating = extras.getDouble(PARAM_RATING, 0);
        String comment = extras.getString(PARAM_COMMENT, "");
        String userImage = extras.getString(PARAM_USER_IMAGE, "");
        // Example: a review whose getIsInterested() returned null has no key, so isInterested is
        // null here; one that returned false has the key and yields false.
        Boolean isInterested = extras.containsKey(PARAM_IS_INTERESTED) ? extras.getBoolean(PARAM_IS_INTERESTED) : null;
        String icon = extras.getString(PARAM_ICON, "");

        getSupportActionBar().setTitle(movieName);

        // On recreation the FragmentManager restores the earlier fragment, so a second one is not
        // added.
        if (savedInstanceState == null)
        {
            AudienceReviewDetailsFragment reviewDetailsFragment =
                    AudienceReviewDetailsFragment.newInstance(userName, rating, comment, userImage, isInterested, icon);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentLayout, reviewDetailsFragment);
            transaction.commit();
        }
    }

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.movie_critic_reviews));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow closes the screen and returns true to mark the item handled.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
