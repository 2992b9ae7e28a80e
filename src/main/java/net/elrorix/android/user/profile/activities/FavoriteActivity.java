/*
 * Shows the user's favorites through FavoriteFragment and opens a theater's detail screen when the
 * fragment picks a theater. onCreate sets the layout, adds or recovers the fragment in
 * contentLayout, and then sets up the toolbar. Favorite changes reported through onFavoriteChanged
 * cause no action in this activity.
 */
package net.elrorix.android.user.profile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import unnamed.ActivityStyler;
import unnamed.FavoriteFragment;

public class FavoriteActivity extends FandangoActivity implements FavoriteFragment.FavoriteListener {

    public FavoriteFragment favoriteFragment;

    private void initTool() {
        // The toolbar is installed before it is configured; the up arrow is included in the
        // display flags, but setDisplayHomeAsUpEnabled is not called and no options-item handler
        // is defined here.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_favorites));
    }

    @Override
    public void openTheaterDetail(String theaterId, String theaterName) {
        // THEATER DETAIL
        Intent intent = new Intent(this, TheaterDetailActivity.class);
        // The id and name travel as string extras under the keys "theaterId" and "theaterName"; a
        // reader that uses other keys gets null.
        intent.putExtra("theaterId", theaterId);
        intent.putExtra("theaterName", theaterName);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_favorite);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fresh start only: after recreation the restored fragment is fetched, so the container
        // never gets a second FavoriteFragment from this code.
        if (savedInstanceState == null) {
            favoriteFragment = new FavoriteFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, favoriteFragment);
            transaction.commit();
        } else {
            favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass behavior.
        super.onResume();
    }

    @Override
    public void onFavoriteChanged(String movieId) {

    }

}
