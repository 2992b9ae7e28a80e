/*
 * Hosts a search screen. The search view feeds query text to a SearchFragment, and the fragment
 * calls back through SearchFragmentListener to open a category detail, person, theater or movie
 * screen. onCreate reuses the fragment restored into the content layout after recreation, or adds
 * a new one, before wiring the search view, so search callbacks find a fragment in place. The
 * keyboard is shown with focus requested at creation and hidden on every pause.
 */
package net.elrorix.android.content.search.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;
import lat.fandango.framework.app.common.view.ui.FandangoSearchView;

import net.elrorix.android.R;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.movie.activities.PersonActivity;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import unnamed.ActivityStyler;
import unnamed.Analytics;
import unnamed.Movie;
import unnamed.SearchFragment;
import unnamed.SearchResult;

public class SearchActivity extends FandangoActivity implements SearchFragment.SearchFragmentListener, FandangoSearchView.SearchListener {

    /**
     * Read from the "screenName" extra when present; nothing else in this class sets it.
     */
    public String screenName;

    public SearchFragment searchFragment;
    public FandangoSearchView searchView;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_search);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than added again; adding a second one would stack two fragments in
        // contentLayout. If the lookup returns null, a fresh fragment is added.
        if (savedInstanceState != null) {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.contentLayout, searchFragment);
            ft.commit();
        }

        searchView = (FandangoSearchView) findViewById(R.id.fsvSearch);
        searchView.setSearchListener(this);

        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("screenName") != null) {
            screenName = getIntent().getExtras().getString("screenName");
        }

        initTool();

        searchView.setKeyboardVisible(true);
        searchView.requestSearchFocus();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    // endregion

    // region Privates

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Background color and back icon come from theme attributes resolved through
        // ActivityStyler, so they follow the style applied in onCreate.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ActivityStyler.resolveColor(this, R.attr.navigationBackground)));
        getSupportActionBar().setHomeAsUpIndicator(ActivityStyler.getThemeDrawable(this, R.attr.icon_back_theme));
    }

    // endregion

    // region Listener Overrides

    @Override
    public void onSearchTypeSelected(String search, SearchResult item) {

        // Passes the selected result's id as "search_type"; SearchDetailActivity reads that extra
        // to build its fragment.
        Intent intent = new Intent(this, SearchDetailActivity.class);
        intent.putExtra("search_type", item.getId());
        startActivity(intent);

    }

    @Override
    public void onSearchTextChanged(String query) {

        // Every text change, including the empty string, reaches the fragment, but only non-empty
        // queries are tracked.
        searchFragment.search(query);

        if(!query.equals(""))
            Analytics.trackSearch(query);

    }

    @Override
    public void onSearchClosed() {

    }

    @Override
    public void hideKeyboard() {

        // Also called from onPause, so leaving the screen always hides the keyboard.
        searchView.setKeyboardVisible(false);

    }

    @Override
    public void onSearchCleared() {
        searchFragment.clearResults();
    }

    @Override
    public void onSearchRefresh() {
        searchFragment.refresh();
    }

    @Override
    public String getSearchText() {
        return searchView.getText();
    }

    @Override
    public void setSearchText(String expression) {
        // Writes through the search view's edit text, then moves the cursor to the end. Example:
        // setting "star" leaves the selection at index 4.
        searchView.editText.setText(expression);
        searchView.editText.setSelection(searchView.getText().length());
    }

    @Override
    public void onPersonSelected(String personId, String name) {

        // Same extra keys as SearchDetailActivity uses for people, so PersonActivity receives an
        // id and a display name either way.
        Intent intent = new Intent(this, PersonActivity.class);
        intent.putExtra("personId", personId);
        intent.putExtra("personName", name);
        startActivity(intent);

    }

    @Override
    public void onTheaterSelected(String theaterId, String theaterName) {

        Intent intent = new Intent(this, TheaterDetailActivity.class);
        intent.putExtra("theaterId", theaterId);
        intent.putExtra("theaterName", theaterName);
        startActivity(intent);

    }

    @Override
    public void onMovieSelected(Movie movie) {

        MovieActivity.startMovie(this, movie);

    }

    // endregion

}
