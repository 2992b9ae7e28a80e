/*
 * Shows box office content in a swipeable pager with Movies and Showtimes pages and, when the news
 * experiment is on, a third News page. onCreate reads the starting page from the "initialtab"
 * intent extra before the superclass's onCreate runs, and getVisiblePagerIndex hands that page
 * back. The adapter supplies each page's title and fragment by position.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.elrorix.android.activity.phone.BoxOfficeFragment;
import com.elrorix.android.activity.phone.NewsListFragment;
import com.elrorix.android.utils.Properties;

public class BoxOfficePage extends SplitPanePagerActivity {

    private int mInitialTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Defaults to page 0 when the extra is missing.
            mInitialTab = getIntent().getIntExtra("initialtab", 0);
            // the News tab is not opened initially on tablets
            if (mInitialTab == 2 && Properties.instance().isTabletUi()) {
                mInitialTab = 0;
            }
        }
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.box_office_page_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        ElrorixApplication.setLastTab(1);
    }

    @Override
    protected FragmentPagerAdapter getAdapter() {
        return new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Read once when the adapter is built, so getCount and getItem agree for the adapter's
            // whole life on whether page 2 exists.
            private boolean showNewsPage = components().experiments().newsPageDisplay().getValue();

            @Override
            public int getCount() {
                int count = 2; // Movies and Showtimes by default
                if (showNewsPage) {
                    count++;
                }
                return count;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions 0 to 2 map to the Movies, Showtimes and News titles, in the same order
                // getItem uses.
                int res = -1;
                switch (position) {
                case 0:
                    res = R.string.box_office_pager_movies;
                    break;
                case 1:
                    res = R.string.box_office_pager_showtimes;
                    break;
                case 2:
                    res = R.string.box_office_pager_news;
                    break;
                }
                return getString(res);
            }

            @Override
            public Fragment getItem(int position) {
                // News requested but not showing, go to Movies
                if (position == 2) {
                    if (showNewsPage) {
                        return NewsListFragment.newInstance();
                    }
                    // Positions 0 and 1 pass straight through as the section that
                    // BoxOfficeFragment shows.
                    position = 0;
                }
                return BoxOfficeFragment.createInstance(position);
            }
        };
    }

    @Override
    protected int getVisiblePagerIndex() {
        // Already adjusted in onCreate, so a tablet asked to open News starts on Movies instead.
        return mInitialTab;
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
