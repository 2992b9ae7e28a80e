/*
 * Shows one DVD list section, optionally narrowed by genre, as the list pane of a split-pane page.
 * The section, genre filter and genre category come from intent extras read before the
 * superclass's onCreate. The category also serves as the action bar title.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elrorix.android.activity.phone.DiscoveryWrapperFragment;
import com.elrorix.android.activity.phone.DvdFragment;

/**
 * Wrapper activity showing a single DVD list section.
 */
public class DvdFragmentPage extends SplitPaneActivity {

    private int section = 0;
    private String genreFilter = null;
    private String genreCategory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            section = getIntent().getIntExtra("section", 0);
            genreFilter = getIntent().getStringExtra("genre_filter");
            genreCategory = getIntent().getStringExtra("genre_category");
        }
        super.onCreate(savedInstanceState);
        setActionBarTitle(genreCategory);
    }

    @Override
    protected Fragment getInitialListFragment() {
        Fragment fragment;
        // The discovery fragment receives no category; only the classic DvdFragment gets one.
        if (DvdPage.useDiscoveryUi()) {
            fragment = DiscoveryWrapperFragment.createInstance(section, genreFilter);
        } else {
            fragment = DvdFragment.createInstance(section, genreFilter, genreCategory);
        }
        return fragment;
    }

    @Override
    public boolean isMovieDisplaySplit() {
        return true;
    }
}
