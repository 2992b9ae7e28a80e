/*
 * Hosts the ratings list fragment in a plain content frame under a toolbar with a back arrow. When
 * the fragment reports a picked movie, the activity opens that movie's screen. onCreate inflates
 * the layout, places the fragment in contentLayout and sets up the toolbar last, because initTool
 * looks up R.id.toolbar in the layout set just before.
 */
package net.elrorix.android.user.mymovies.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.content.movie.activities.MovieActivity;

import unnamed.ActivityStyler;
import unnamed.AllRatingsFragment;
import unnamed.Movie;
import unnamed.RatingsListener;

public class RatingsActivity extends FandangoActivity implements RatingsListener {

    public FrameLayout contentFrame;
    /**
     * Created on a fresh start and looked up from the fragment manager after recreation, so it
     * refers to the fragment that is actually shown.
     */
    public AllRatingsFragment allRatingsFragment;

    private void initTool() {
        // setSupportActionBar has to come first so that the following getSupportActionBar calls
        // configure this toolbar; the display flags combine the home icon, the up arrow and the
        // title.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.my_movies_tab_ratings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_simple_content_layout);
        contentFrame = (FrameLayout) findViewById(R.id.contentLayout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null bundle means a fresh start; after recreation the fragment manager has already
        // restored the earlier fragment, and adding another would stack a second copy in
        // contentLayout.
        if (savedInstanceState == null) {
            allRatingsFragment = new AllRatingsFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, allRatingsFragment);
            transaction.commit();
        } else {
            allRatingsFragment = (AllRatingsFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow; finish simply returns to the screen below
        // instead of opening a fixed parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openMovie(Movie movie) {
        MovieActivity.startMovie(this, movie);
    }
}
