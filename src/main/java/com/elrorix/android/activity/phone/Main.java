/*
 * Phone home screen that builds five icon tabs in the action bar and remembers the last selected
 * tab through ElrorixApplication. createActionBar adds the tabs and restores the saved selection
 * before setting isActionBarReady, so onTabSelected calls fired during setup do not overwrite the
 * stored tab. Selecting a tab replaces the content fragment when the tab's tag holds a fragment
 * class, and leaving a tab pops the back stack up to and including the entry named "0". The
 * options menu opens search or settings.
 */
package com.elrorix.android.activity.phone;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.SearchPage;
import net.elrorix.android.SettingsPage;

@TargetApi(11)
public class Main extends SherlockActivity
        implements ActionBar.TabListener {

    /**
     * False while tabs are added and the saved tab restored; onTabSelected saves positions only
     * once it is true.
     */
    private boolean isActionBarReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_phone);

        createActionBar();
   }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ### Action Bar
    protected void createActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setLogo(R.drawable.ab_flixsterlogo);

        actionBar.setDisplayShowTitleEnabled(false);

        ActionBar.Tab tab0 = actionBar.newTab().setIcon(R.drawable.tab_ic_home);
        ActionBar.Tab tab1 = actionBar.newTab().setIcon(R.drawable.tab_ic_boxoffice);
        ActionBar.Tab tab2 = actionBar.newTab().setIcon(R.drawable.tab_ic_mymovies);
        ActionBar.Tab tab3 = actionBar.newTab().setIcon(R.drawable.tab_ic_theaters);
        ActionBar.Tab tab4 = actionBar.newTab().setIcon(R.drawable.tab_ic_dvd);

        tab0.setTabListener(this);
        tab1.setTabListener(this);
        tab2.setTabListener(this);
        tab3.setTabListener(this);
        tab4.setTabListener(this);

        actionBar.addTab(tab0);
        actionBar.addTab(tab1);
        actionBar.addTab(tab2);
        actionBar.addTab(tab3);
        actionBar.addTab(tab4);
          // getLastTab returns 1 for an unusable stored value, selecting the second tab.
          actionBar.setSelectedNavigationItem(getLastTab());
        this.isActionBarReady = true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (isActionBarReady) {
            // For example, choosing the fourth tab stores 3, which getLastTab restores on the next
            // launch.
            setLastTab(tab.getPosition());
        }
        // A tab's tag, if set, is the fragment class to show for it
        Class<? extends Fragment> fragmentClass = null;
        Object tag = tab.getTag();
        if (tag != null) {
            // Unchecked cast; a tag of any other type throws ClassCastException here.
            fragmentClass = (Class<? extends Fragment>) tag;
        }
        if (fragmentClass != null) {
            Fragment fragment;
            try {
                // Needs an accessible no-argument constructor; both reflection failures are
                // rethrown unchecked and abort the tab switch.
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            ft.replace(R.id.main_phone_fragment, fragment, null);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        resetBackStack();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    private void resetBackStack() {
        FragmentManager fm = this.getFragmentManager();
        // The inclusive flag pops the entry named "0" as well as everything above it.
        fm.popBackStack("0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // Falls back to the second tab when the stored value is missing or out of range
    private static int getLastTab() {
        // Traced: stored 3 gives 3, stored 7 is at least 5 and gives 1, and a non-numeric string
        // is caught and also gives 1.
        int ret = 1;
        String tabString = String.valueOf(ElrorixApplication.getLastTab());
        try {
            ret = Integer.valueOf(tabString);
            if (ret >= 5) {
                ret = 1;
            }
        } catch (NumberFormatException e) {

        }
        return ret;
    }

    private static void setLastTab(int pos) {
        ElrorixApplication.setLastTab(pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main_phone_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
        case R.id.menuSearch: {
            Intent i = new Intent(this, SearchPage.class);
            startActivity(i);
            break;
        }
        case R.id.menuSettings:
            Intent i = new Intent(this, SettingsPage.class);
            startActivity(i);
            break;
        // Consumed without any action.
        case R.id.menuShare:
            break;
        default:
            // Items not handled here go to the superclass, whose return value is passed on.
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

}
