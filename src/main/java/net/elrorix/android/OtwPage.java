/*
 * A top-level split-pane page that lists OtwFragment content, sets its title and records itself as
 * the last tab on each resume. It drops the search item once the base menu is built and reports
 * that movie display is split.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.elrorix.android.activity.phone.OtwFragment;

public class OtwPage extends SplitPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_otwin));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElrorixApplication.setLastTab(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Runs after super so the search item is removed from the menu the base class built.
        menu.removeItem(R.id.search_menu_item);
        return true;
    }

    @Override
    protected Fragment getInitialListFragment() {
        return new OtwFragment();
    }

    @Override
    public boolean isMovieDisplaySplit() {
        return true;
    }

}
