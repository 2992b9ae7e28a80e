/*
 * Base activity for tabbed pages. onCreate fills the move_tab_screen layout, takes its pages from
 * the subclass's getAdapter and links the TabLayout to the pager; onPostCreate loads the launch ad
 * and onPause shows it.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;

public abstract class TabViewPager extends DecoratedActionBarFragmentActivity {

    protected ViewPager mViewPager;

    protected TabLayout mNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_tab_screen);
        createActionBar();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // getAdapter is called once per onCreate, before the tab bar is linked.
        mViewPager.setAdapter(getAdapter());

        int vpi = getVisiblePagerIndex();
        // Index 0 is the pager's start page, so only positive indexes move it, and without
        // animation.
        if (vpi > 0) {
            mViewPager.setCurrentItem(vpi, false);
        }

        mNavBar = (TabLayout) findViewById(R.id.nav_bar);
        mNavBar.setVisibility(View.VISIBLE);
        // Linking after the adapter is set lets the TabLayout build its tabs from the adapter's
        // page titles.
        mNavBar.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        components().launchAd().loadLaunchAd();
    }

    @Override
    protected void onPause() {
        // A finishing activity shows no launch ad; any other pause shows the ad that onPostCreate
        // loaded.
        if (!isFinishing()) {
            components().launchAd().showLaunchAd();
        }
        super.onPause();
    }

    protected abstract PagerAdapter getAdapter();

    protected int getVisiblePagerIndex() {
        return 0;
    }
}
