/*
 * Theaters tab page. getAdapter gives the SplitPanePagerActivity base a pager of theater lists,
 * plus a map page when Google Maps is present. On resume the page may request location permission,
 * with a Handler that refreshes the list when the result message's what is 1, and it records tab 2
 * for Starter.getPhoneTopLevelIntent. Permission results go to the LocationSettings dialog under
 * the top fragment and then to the PermissionHelper. showTheater shows a theater in the content
 * pane on split layouts and in its own activity otherwise.
 */
package net.elrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.elrorix.android.activity.common.GoogleMapFragment;
import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.activity.phone.TheaterInfoFragment;
import com.elrorix.android.activity.phone.TheaterListFragment;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.PermissionHelper;

import net.elrorix.android.lvi.LviDatasetNotifiable;
import net.elrorix.android.model.Theater;

/**
 * Activity for displaying theater information.
 */
public class TheaterListPage extends SplitPanePagerActivity implements LviDatasetNotifiable {

    private PermissionHelper mPermissionHelper;

    /**
     * Handed to the permission request as its callback. Only what 1 refreshes the list, and every
     * message counts as handled because true is returned.
     */
    private Handler mLocationPermissionCallback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyListRefreshData();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onResume, which uses it.
        mPermissionHelper = new PermissionHelper(this);
        setActionBarTitle(R.string.tab_theaters);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks only when the location is not user-set and permission is missing, and not while a
        // LocationSettings dialog from Starter.launchLocationPicker is open under the top
        // fragment.
        if (!components().locationControl().isUserLocation() && !mPermissionHelper.location().hasPermission()) {
            Fragment topFrag = getTopFragment();
            if (topFrag == null || topFrag.getChildFragmentManager().findFragmentByTag("LocationSettings") == null) {
                mPermissionHelper.location().askForPermission(mLocationPermissionCallback);
            }
        }
        // Tab 2 is the number that Starter.getPhoneTopLevelIntent maps back to this page.
        ElrorixApplication.setLastTab(2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // See if fragment would like to receive permission result
        Fragment topFrag = getTopFragment();
        // Shift binds tighter than &, so this takes bits 8 to 15; e.g. requestCode 0x0105 gives
        // index 1, and the dialog receives 0x05.
        int index = requestCode >> 8 & 0xff;
        if (topFrag != null && index != 0) {
            Fragment locationFrag = topFrag.getChildFragmentManager().findFragmentByTag("LocationSettings");
            if (locationFrag != null) {
                // The dialog gets only the low byte, and only when index is nonzero and the dialog
                // is found.
                locationFrag.onRequestPermissionsResult(requestCode & 0xff, permissions, grantResults);
            }
        }

        // Allow permission helper to process request codes
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected FragmentPagerAdapter getAdapter() {
        return new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // Three pages with Google Maps, two without; the map page is last, so dropping it
                // leaves the list pages at 0 and 1.
                return GooglePlayHelper.hasGoogleMaps(TheaterListPage.this) ? 3 : 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int res = -1;
                switch (position) {
                    case 0:
                        res = R.string.flx_theaters_nearme;
                        break;
                    case 1:
                        res = R.string.flx_theaters_alpha;
                        break;
                    case 2:
                        res = R.string.flx_theaters_map;
                        break;
                }
                return getString(res);
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 2:
                        // Position 2 is requested only when getCount returns 3. Positions 0 and 1
                        // both use TheaterListFragment with the position as its argument.
                        fragment = GoogleMapFragment.createInstance(GoogleMapFragment.Origin.TheaterListPage, true);
                        break;

                    default:
                        fragment = TheaterListFragment.createInstance(position);
                }
                return fragment;
            }
        };
    }

    @Override
    protected boolean isTopLevel() {
        return true;
    }

    @Override
    protected boolean isTabStripFlat() {
        return true;
    }

    public void showTheater(Theater theater) {
        // On split-pane layouts, or in landscape when the page uses split pane there, the theater
        // opens beside the list. Otherwise TheaterFragmentActivity starts with the theater id
        // extra, as Starter.launchTheaterInfo does.
        if (isSplitPane() || usesSplitPaneInLandscape()) {
            Fragment f = TheaterInfoFragment.createInstance(theater.getId());
            showContentFragment(f);

        } else {
            Intent i = new Intent(this, TheaterFragmentActivity.class);
            i.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theater.getId());
            startActivity(i);
        }
    }

    @Override
    public void onNotifyDatasetUpdate() {
        // Dataset updates from the list items are passed on to the base class's list notification.
        notifyListOfDatasetUpdate();
    }
}
