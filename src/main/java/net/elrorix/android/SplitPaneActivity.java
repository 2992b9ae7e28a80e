/*
 * Hosts a list pane and, when the inflated layout also has a content pane, a second pane beside
 * it; the presence of R.id.pane_content alone decides between side-by-side and stacked display.
 * onCreate either re-places the restored fragments tagged "list" and "content" to fit the current
 * layout or installs the subclass's initial list fragment. showContentFragment and showMovie then
 * send new content into the content pane, or stack it over the list with a back stack entry that
 * popTopContent undoes. All lookups rely on the shared "list" and "content" tags, and launch ads
 * are loaded after creation and shown before content and on a non-finishing pause.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.common.LviFragment;
import com.elrorix.android.activity.common.MovieDetailsCommon;
import com.elrorix.android.activity.tablet.MovieDetailsTabletFragment;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.lvi.LviDatasetNotifiable;
import net.elrorix.android.model.Movie;

public abstract class SplitPaneActivity extends
        DecoratedActionBarFragmentActivity implements MovieDetailsCommon {

    protected View mListLayout;
    protected View mContentLayout;
    protected Toolbar mToolbar;
    protected View mThrobberLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_fragmenthost);
        createActionBar();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mListLayout = findViewById(R.id.pane_list);
        // Null when the layout has no pane_content; isSplitPane, showLoading and hideLoading all
        // branch on that null.
        mContentLayout = findViewById(R.id.pane_content);
        mThrobberLayout = findViewById(R.id.loading_panel);


        Fragment listFrag = null;
        FragmentManager fm = getSupportFragmentManager();
        // After a restore the fragment manager still holds the old fragments, but the pane
        // arrangement may differ from before, so each fragment is put back into the container that
        // matches the current layout.
        if (savedInstanceState != null) {
            listFrag = fm.findFragmentByTag("list");
            Fragment contentFrag = fm.findFragmentByTag("content");
            // If existing list exists, set up stack and reset
            if (listFrag != null) {
                if (isSplitPane()) {
                    if (contentFrag != null) {
                        // Clear all fragments off backstack
                        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // The removal is executed at once so the content fragment is detached
                        // before the transaction below places it in a container again.
                        fm.beginTransaction().remove(contentFrag).commit();
                        fm.executePendingTransactions();
                    }
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.pane_list, listFrag, "list");
                    if (contentFrag != null) {
                        // Split layout: restored content goes back into its own pane beside the
                        // list.
                        trans.replace(R.id.pane_content, contentFrag, "content");
                    }
                    trans.commit();
                } else {
                    // Not split pane; removing any content fragment
                    if (contentFrag != null) {
                        // Clear all fragments off backstack
                        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fm.beginTransaction().remove(contentFrag).commit();
                        fm.executePendingTransactions();
                    }

                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.pane_list, listFrag, "list");
                    // Without split pane, committing content fragment
                    if (contentFrag != null) {
                        // Single pane: content is stacked over the list inside pane_list under the
                        // "contentstack" back stack entry, so popping it reveals the list again.
                        trans.add(R.id.pane_list, contentFrag, "content").addToBackStack("contentstack");
                    }
                    trans.commit();
                }
            }
        }
        // Reached on a fresh start and also on a restore that found no "list" fragment; both get a
        // new list fragment from the subclass.
        if (listFrag == null) {
            // New fragment
            listFrag = getInitialListFragment();
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.pane_list, listFrag, "list").commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        components().launchAd().loadLaunchAd();
    }

    @Override
    protected void onPause() {
        if (!isActivityFinishing()) {
            // Shows launch ad
            components().launchAd().showLaunchAd();
        }
        super.onPause();
    }

    protected abstract Fragment getInitialListFragment();

    /**
     * True exactly when the layout inflated a content pane.
     */
    protected boolean isSplitPane() {
        return mContentLayout != null;
    }

    /**
     * Reads the tablet-UI flag, so showMovie can pick the tablet details fragment even when the
     * current layout has no content pane.
     */
    protected boolean usesSplitPaneInLandscape() {
        return Properties.instance().isTabletUi();
    }

    /**
     * Split layout replaces whatever is in the content pane, so no back stack entry is kept;
     * single pane adds on top of the list and records a back stack entry so each shown fragment
     * can be popped in turn.
     */
    public void showContentFragment(Fragment fragment) {
        // don't add fragments if we're about to die.
        if (isActivityFinishing()) {
            return;
        }

        // Show launch ad.
        components().launchAd().showLaunchAd();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isSplitPane()) {
            trans.replace(R.id.pane_content, fragment, "content");
        } else {
            trans.add(R.id.pane_list, fragment, "content").addToBackStack("contentstack");
        }
        // Commit throws IllegalStateException when state has already been saved; the exception is
        // logged and the fragment is simply not shown.
        try {
            trans.commit();
        } catch (IllegalStateException ise) {
            Logger.w("FlxMain", "SplitPaneActivity.showContentFragment ISE", ise);
        }
    }


    public void showMovie(Movie movie, EndcapHelper eh) {

        // A tablet without a content pane still gets the tablet details fragment, stacked over the
        // list by showContentFragment; only non-tablet single-pane layouts launch a separate
        // activity.
        if (isSplitPane() || usesSplitPaneInLandscape()) {
            // Tablet Movie details in split pane
            Fragment f = MovieDetailsTabletFragment
                    .createInstance(movie.getId(), eh);
            showContentFragment(f);
        } else {
            // Phone Movie details in own activity
            Starter.launchMovieDetail(movie.getId(), this, eh);
        }
    }

    /**
     * Shows the top-level Throbber.
     */
    @Override
    public void showLoading() {
        // In a split layout only the content pane is hidden and the list stays visible; in single
        // pane the list pane is hidden.
        mThrobberLayout.setVisibility(View.VISIBLE);
        if (mContentLayout != null) {
            mContentLayout.setVisibility(View.GONE);
        } else {
            mListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the top-level Throbber.
     */
    @Override
    public void hideLoading() {
        mThrobberLayout.setVisibility(View.GONE);

        if (mContentLayout != null) {
            mContentLayout.setVisibility(View.VISIBLE);
        } else {
            mListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false in this class.
     */
    public boolean isMovieDisplaySplit() {
        return false;
    }

    /**
     * True only in a split layout whose content pane has not yet received a fragment.
     */
    public boolean shouldShowFirstContent() {
        return isSplitPane() && getSupportFragmentManager().findFragmentByTag("content") == null;
    }

    /**
     * Pops one back stack entry only in single-pane mode, where content is stacked; returns true
     * only when a pop was requested, which completes asynchronously.
     */
    public boolean popTopContent() {
        if (!isSplitPane() && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Notifies the list fragment that its dataset changed.
     */
    public void notifyListDatasetChange() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFrag = fm.findFragmentByTag("list");
        // Fragments that are not LviFragment are ignored.
        if (listFrag != null && listFrag instanceof LviFragment) {
            ((LviFragment) listFrag).notifyDatasetChange();
        }
    }

    /**
     * Informs the content fragment that its dataset was updated.
     */
    public void notifyListOfDatasetUpdate() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment contentFrag = fm.findFragmentByTag("content");
        // Targets the fragment tagged "content", not the list; it is notified only if it
        // implements LviDatasetNotifiable.
        if (contentFrag != null && contentFrag instanceof LviDatasetNotifiable) {
            ((LviDatasetNotifiable) contentFrag).onNotifyDatasetUpdate();
        }
    }
}
