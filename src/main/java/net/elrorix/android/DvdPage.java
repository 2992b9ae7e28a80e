/*
 * Shows DVD lists in a pager: a browse page first, then one page per section. Whether the
 * discovery variants are used depends on useDiscoveryUi, which needs a US locale and the phone
 * layout; that choice also adds a fourth page. A back press goes first to a discovery page, so it
 * can leave a filter before the activity handles back.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.elrorix.android.activity.common.BaseFragment;
import com.elrorix.android.activity.phone.DiscoveryWrapperFragment;
import com.elrorix.android.activity.phone.DvdBrowseFragment;
import com.elrorix.android.activity.phone.DvdFragment;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Properties;

public class DvdPage extends SplitPanePagerActivity {

    /**
     * Defaults to page 1, New Releases, when no initialtab extra is given.
     */
    private int mInitialTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mInitialTab = getIntent().getIntExtra("initialtab", 1);
        }
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.dvd_page_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElrorixApplication.setLastTab(3);
    }

    @Override
    public void onBackPressed() {
        // give the multi discover browse list one chance to handle back press
        Fragment topFragment = getTopFragment();
        // The press is consumed only when the top fragment is a discovery wrapper and it reports
        // that it moved back from a filter. Otherwise the normal back handling runs.
        if (topFragment instanceof DiscoveryWrapperFragment) {
            DiscoveryWrapperFragment wrapper = (DiscoveryWrapperFragment) topFragment;
            if (wrapper.moveBackFromFilter()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected FragmentPagerAdapter getAdapter() {

        return new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // useDiscoveryUi is evaluated on each call, not cached, so getCount and getItem
                // each ask again.
                return useDiscoveryUi() ? 4 : 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(getPageTitleRes(position));
            }

            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment;
                switch (position) {
                case 0:
                    fragment = new DvdBrowseFragment();
                    break;
                default:
                    // The page position is passed as the section, so pages 1 to 3 show sections 1
                    // to 3. Page 3 exists only with the discovery UI, because getCount returns 3
                    // otherwise.
                    fragment = useDiscoveryUi() ? DiscoveryWrapperFragment.createInstance(position)
                            : DvdFragment.createInstance(position);
                    break;
                }
                return fragment;
            }
        };
    }

    @Override
    protected int getVisiblePagerIndex() {
        return mInitialTab;
    }

    /**
     * @return true if the multi discovery events should be sent to the API
     */
    public static boolean useDiscoveryApi() {
        return LocationFacade.isUsLocale();
    }

    /**
     *
     * @return true if the multi discovery phone layout should be used
     */
    public static boolean useDiscoveryUi() {
        return useDiscoveryApi() && Properties.instance().isPhoneUi();
    }

    public static int getPageTitleRes(int section) {
        // Maps a section to its title string, and a section outside 0 to 3 yields -1. The pager
        // uses it for its titles too, where position 0 is the browse page.
        int res = -1;
        switch (section) {
        case 0:
            res = R.string.dvd_recently_releases;
            break;
        case 1:
            res = R.string.dvd_coming_soon;
            break;
        case 2:
            res = R.string.dvd_top_rentals;
            break;
        case 3:
            res = R.string.disc_filtered_browse_title;
            break;
        }
        return res;
    }

    @Override
    protected boolean isTopLevel() {
        return true;
    }

    @Override
    public boolean isMovieDisplaySplit() {
        return true;
    }
}
