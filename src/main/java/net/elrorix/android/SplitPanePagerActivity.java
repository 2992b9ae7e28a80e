/*
 * Specializes the split-pane host so that its list pane is a tabbed ViewPager.
 * getInitialListFragment creates InnerViewPagerFragment, whose onCreateView calls back into the
 * host activity for the pager adapter and starting page and links a TabLayout to the pager. The
 * host reaches the currently shown page through the "list" fragment and the tag the pager's pages
 * are registered under, and forwards dataset-change and refresh notifications only to that page.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.activity.common.LviFragment;
import com.elrorix.android.activity.common.MovieDetailsCommon;
import com.elrorix.android.activity.common.RefreshNotifiable;
import com.elrorix.android.utils.F;

public abstract class SplitPanePagerActivity extends SplitPaneActivity implements MovieDetailsCommon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
        if (F.API_LEVEL_21) {
            // View elevation exists only from API 21.
            findViewById(R.id.list_layout).setElevation(getToolbarElevation());
        }
    }

    @Override
    protected Fragment getInitialListFragment() {
        InnerViewPagerFragment f = new InnerViewPagerFragment();
        // Set directly on the new instance; a fragment recreated after a restore gets this value
        // back from its saved state in onCreateView instead.
        f.mFlatTabStrip = isTabStripFlat();
        return f;
    }

    /**
     * Default 0 keeps the pager on its first page; a positive index is jumped to without
     * animation.
     */
    protected int getVisiblePagerIndex() {
        return 0;
    }
    protected abstract PagerAdapter getAdapter();

    public static class InnerViewPagerFragment extends Fragment {


        protected ViewPager mViewPager;
        protected TabLayout mTabStrip;
        protected boolean mFlatTabStrip;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The cast requires the hosting activity to be a SplitPanePagerActivity.
            SplitPanePagerActivity activity = (SplitPanePagerActivity) getActivity();

            View view = inflater.inflate(R.layout.layout_viewpager_full, container, false
            );
            mViewPager = (ViewPager) view.findViewById(R.id.pager);
            mViewPager.setAdapter(activity.getAdapter());

            int vpi = activity.getVisiblePagerIndex();
            if (vpi > 0) {
                mViewPager.setCurrentItem(vpi, false);
            }

            mTabStrip = (TabLayout) view.findViewById(R.id.tabs);
            mTabStrip.setupWithViewPager(mViewPager);
            // A restored instance starts with the field false, so the value saved in
            // onSaveInstanceState overrides it here.
            if (savedInstanceState != null) {
                mFlatTabStrip = savedInstanceState.getBoolean("flat_tab", false);
            }

            if (F.API_LEVEL_21 && mFlatTabStrip) {
                mTabStrip.setElevation(0);
            }

            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("flat_tab", mFlatTabStrip);
        }

        public Fragment getTopFragment() {
            // Builds the tag FragmentPagerAdapter gives its pages, "android:switcher:" plus pager
            // id plus ":" plus position; returns null unless the adapter's pages are registered
            // under that tag in this manager.
            return getFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.pager + ":"
                            + mViewPager.getCurrentItem());
        }
    }

    protected boolean isTabStripFlat() {
        return false;
    }

    /**
     * Null when the "list" fragment is missing, is not the pager fragment, or the current page
     * cannot be found by tag.
     */
    public Fragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFrag = fm.findFragmentByTag("list");
        if (listFrag != null && listFrag instanceof InnerViewPagerFragment) {
            return ((InnerViewPagerFragment) listFrag).getTopFragment();
        } else {
            return null;
        }
    }

    /**
     * Notifies the visible page fragment that its dataset changed.
     */
    @Override
    public void notifyListDatasetChange() {
        // Overrides the base version so the visible page is notified instead of the pager fragment
        // holding it.
        Fragment top = getTopFragment();
        if (top != null && top instanceof LviFragment) {
            ((LviFragment) top).notifyDatasetChange();
        }
    }

    public void notifyListRefreshData() {
        // Only a visible page implementing RefreshNotifiable is refreshed; other pages are
        // skipped.
        Fragment top = getTopFragment();
        if (top != null && top instanceof RefreshNotifiable) {
            ((RefreshNotifiable) top).onRefresh();
        }
    }

}
