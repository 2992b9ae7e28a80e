/*
 * Hosts the search fragment with a search field in the action bar. The query comes from saved
 * state if present, otherwise from the intent extra; it is trimmed, with null becoming empty, then
 * passed to the fragment and shown in the title. Submitting from the keyboard collapses the field,
 * stores the query in shared preferences, pushes it to the fragment, reports a result to the
 * search tracker and updates the title. The current query is saved in onSaveInstanceState, so
 * recreation restores the last submitted query rather than the intent's.
 */
package com.elrorix.android.activity.phone;


import net.elrorix.android.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.common.SearchFragment;
import com.elrorix.android.activity.decorator.ActionBarSearchDecorator;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.lvi.LviLoadMore;

/**
 * Search
 *
 */
public class SearchFragmentActivity extends DecoratedActionBarFragmentActivity {

    private SearchFragment searchFragment;
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base decorator is replaced by this activity's subclass so keyboard search actions
        // reach onEditorAction here; onCreate is called on it once it is added.
        removeDecorator(actionbarSearchDecorator);
        addDecorator(actionbarSearchDecorator = new SearchActionBarDecorator(this));
        actionbarSearchDecorator.onCreate();

        setContentView(R.layout.search);
        createActionBar();
        // Saved state takes precedence, so a query changed by a search survives recreation.
        query = (savedInstanceState == null) ?
                getIntent().getStringExtra("net.elrorix.android.EXTRA_QUERY") :
                savedInstanceState.getString("net.elrorix.android.EXTRA_QUERY");
        query = (query == null) ?
                "" :
                query.trim();


        searchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_fragment);
        searchFragment.setQuery(query);

        // The optional sub-tab extra is an index into LviLoadMore.Type values; when absent, no
        // section is expanded.
        if (getIntent().hasExtra("net.elrorix.android.EXTRA_SUB_TAB")) {
            int subtab = getIntent().getIntExtra("net.elrorix.android.EXTRA_SUB_TAB", 0);
            searchFragment.expand(LviLoadMore.Type.values()[subtab]);
        }

        updateTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElrorixApplication.setLastTab(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.menu_refresh);
        actionbarSearchDecorator.setText(query);
        // An empty query opens the keyboard for typing; otherwise the field is expanded showing
        // the existing text.
        if ((query == null) || (query.length() == 0)) {
            actionbarSearchDecorator.expandKeyboard();
        } else {
            actionbarSearchDecorator.expand();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("net.elrorix.android.EXTRA_QUERY", query);
    }

    private void updateTitle() {
        setActionBarTitle(getString(R.string.search) + " - " + query);
    }

    private class SearchActionBarDecorator extends ActionBarSearchDecorator {

        private SearchActionBarDecorator(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is handled; any other action returns false and is left to
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard(v);
                actionbarSearchDecorator.collapse();
                // The field is updated first because updateTitle reads it.
                query = actionbarSearchDecorator.getText().toString();
                performNewSearch(query);
                updateTitle();
                handled = true;
            }
            return handled;
        }
    }

    private void performNewSearch(String query) {
        components().sharedPrefs().setSearchQuery(query);
        actionbarSearchDecorator.setText(query);
        searchFragment.setQuery(query);
        components().searchTracker().onSearchResult();
    }
}
