/*
 * Shows one search category in a SearchDetailFragment built from the "search_type" extra. The
 * fragment's clicks are turned into navigation to theater, movie or person screens, and the
 * fragment sets the action bar title through setScreenTitle.
 */
package net.elrorix.android.content.search.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.movie.activities.PersonActivity;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import unnamed.ActivityStyler;
import unnamed.Movie;
import unnamed.SearchDetailFragment;
import unnamed.SearchDetailListener;
import androidx.appcompat.content.res.AppCompatResources;

public class SearchDetailActivity extends FandangoActivity implements SearchDetailListener {

    public String searchType;

    public SearchDetailFragment detailFragment;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_search_detail);

        // Requires the launching intent to carry extras, as SearchActivity's intent does; a
        // missing key yields null, which is passed to the fragment factory as is.
        searchType = getIntent().getExtras().getString("search_type");
        // A new fragment is created only on first creation; after recreation the restored one in
        // contentLayout is looked up so it is not duplicated.
        if (savedInstanceState == null) {
            detailFragment = SearchDetailFragment.newInstance(searchType);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.contentLayout, detailFragment);
            ft.commit();
        } else {
            detailFragment = (SearchDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }

        initTool();

    }

    // endregion

    // region Privates

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Back icon loaded through AppCompatResources so the vector drawable resolves on every
        // supported API level.
        getSupportActionBar().setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.abc_ic_ab_back_material));
    }

    // endregion

    // region SearchDetailListener Overrides

    @Override
    public void onTheaterClick(String theaterId, String theaterName) {
        Intent intent = new Intent(this, TheaterDetailActivity.class);
        intent.putExtra("theaterId", theaterId);
        intent.putExtra("theaterName", theaterName);
        startActivity(intent);
    }

    @Override
    public void onMovieClick(Movie movie, String discountLabel) {
        MovieActivity.startMovie(this, movie);

    }

    @Override
    public void setScreenTitle(String actionBarTitle) {
        // Called by the fragment; relies on initTool having installed the toolbar as the support
        // action bar.
        getSupportActionBar().setTitle(actionBarTitle);
    }

    @Override
    public void onPersonClick(String personId, String name, String mImage) {

        // Uses the "personId" and "personName" keys that SearchActivity also uses, so
        // PersonActivity gets the same extras from both screens.
        Intent intent = new Intent(this, PersonActivity.class);
        intent.putExtra("personId", personId);
        intent.putExtra("personName", name);
        startActivity(intent);

    }

    // endregion
}
