/*
 * Lists audience reviews for one movie. start serializes the movie's serializableCopy to JSON with
 * Gson and passes it as the PARAM_MOVIE string. onCreate parses that string back into a Movie and
 * hands it to AudienceReviewsFragment. When the fragment asks for one review through
 * openReviewDetails, the request goes to AudienceReviewDetailsActivity.start.
 */
package net.elrorix.android.content.movie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.AudienceReviewsFragment;
import unnamed.AudienceReviewsView;
import unnamed.AudienceReview;
import unnamed.Movie;

public class AudienceReviewsActivity extends FandangoActivity implements AudienceReviewsView
{
    public static final String PARAM_MOVIE = "param_movie";

    public AudienceReviewsFragment reviewsFragment;

    public static void start(Activity activity, Movie movie)
    {
        Intent intent = new Intent(activity, AudienceReviewsActivity.class);
        Bundle bundle = new Bundle();
        // Gson writes the copy returned by serializableCopy, not the movie object itself.
        bundle.putString(PARAM_MOVIE, new Gson().toJson(movie.serializableCopy()));

        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_critic_reviews);

        Bundle extras = getIntent().getExtras();
        // Missing extras or an empty movie string throw IllegalStateException, so this screen
        // cannot open without a movie.
        if(extras == null || extras.getString(PARAM_MOVIE, "").equals("")){
            throw new IllegalStateException("AudienceReviewsActivity requires data");
        }

        String movieJson = extras.getString(PARAM_MOVIE, "");
        // Parsed on every create, but used only when a fresh fragment is built.
        Movie movie = new Gson().fromJson(movieJson, Movie.class);

        // Recreation reuses the restored fragment from contentLayout instead of adding a
        // duplicate.
        if (savedInstanceState == null) {
            reviewsFragment = AudienceReviewsFragment.newInstance(movie);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentLayout, reviewsFragment);
            transaction.commit();
        } else {
            reviewsFragment = (AudienceReviewsFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }

        // Runs after setContentView because the toolbar comes from the inflated layout.
        initTool();
    }

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setTitle(getResources().getString(R.string.movie_audience_reviews));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up closes the screen and returns true so the item counts as handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openReviewDetails(String movieName, AudienceReview audienceReview) {
        AudienceReviewDetailsActivity.start(this, movieName, audienceReview);
    }
}
