/*
 * Lets the user rate one movie, whose id comes from the "movieId" extra, inside RateMovieFragment.
 * The fragment reports the chosen rating and the movie name through setRating and setMovieName.
 * Leaving by the up arrow or the back key then submits any rating other than "0" through the
 * fragment, tracks it and shows a thanks toast. share sends plain text through the system chooser,
 * and onUserChecked opens LoginActivity when the fragment reports no user.
 */
package net.elrorix.android.content.gonow.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.user.login.activities.LoginActivity;

import unnamed.ActivityStyler;
import unnamed.Analytics;
import unnamed.RateMovieFragment;
import unnamed.RateMovieFragment.RateMovieListener;

public class RateMovieActivity extends FandangoActivity implements RateMovieListener
{
    /**
     * Stays "" when the intent carries no extras.
     */
    public String movieId = "";
    public RateMovieFragment rateFragment;
    /**
     * Null until the fragment calls setRating; "0" counts as no rating, so nothing is submitted
     * for it.
     */
    public String rating;
    public String movieName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this,true);

        if(getIntent().getExtras() != null)
        {
            movieId = getIntent().getExtras().getString("movieId");
        }

        getSupportActionBar().setTitle(R.string.txt_how_was_the_movie);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);

        setContentView(R.layout.activity_rate_movie);

        rateFragment = (RateMovieFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        // A fragment already in contentLayout, as after recreation, is reused and no second one is
        // added.
        if (rateFragment != null)
            return;

        rateFragment = new RateMovieFragment();
        // The instance returned by newInstance, built with movieId, replaces the one created on
        // the line above.
        rateFragment = rateFragment.newInstance(movieId);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contentLayout, rateFragment);

        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Example: rating "4" is submitted, tracked and thanked; null or "0" skips straight to
            // setting the result.
            if(rating != null && !rating.equals("0"))
            {
                if(rateFragment != null)
                    rateFragment.submitRating(movieId, rating);
                Analytics.TrackerEvents.trackRating(movieId, movieName, rating);
                Toast.makeText(RateMovieActivity.this,getString(R.string.txt_thanks_for_rating),Toast.LENGTH_SHORT).show();
            }

            // RESULT_OK is set whether or not a rating was submitted.
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onUserChecked(boolean exists)
    {
        if (!exists)
        {
            // This screen stays open underneath LoginActivity.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Same submit rule as the up arrow, applied before the default back handling closes the
        // screen.
        if(rating != null && !rating.equals("0"))
        {
            if(rateFragment != null)
                rateFragment.submitRating(movieId, rating);
            Analytics.TrackerEvents.trackRating(movieId, movieName, rating);
            Toast.makeText(RateMovieActivity.this,getString(R.string.txt_thanks_for_rating),Toast.LENGTH_SHORT).show();
        }
        super.onBackPressed();
    }

    @Override
    public void setRating(String rating)
    {
        this.rating = rating;
    }

    @Override
    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    @Override
    public void share(String movieName)
    {
        // The subject uses the stored name from setMovieName, while the body text is the movieName
        // argument of this method.
        Analytics.TrackerEvents.trackShare("Share From Rate", movieId, this.movieName, "Native");
        Intent sendIntentGeneric = new Intent(Intent.ACTION_SEND);
        sendIntentGeneric.setType("text/plain");
        sendIntentGeneric.putExtra(Intent.EXTRA_SUBJECT,this.movieName);
        sendIntentGeneric.putExtra(Intent.EXTRA_TEXT,movieName);
        startActivity(Intent.createChooser(sendIntentGeneric, getString(R.string.appName)));
    }
}
