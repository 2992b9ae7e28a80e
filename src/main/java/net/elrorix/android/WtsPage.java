/*
 * An activity that shows a three-tab pager of WtsFragment pages for showtimes, tickets and alerts,
 * and reports index 1 as its visible pager index. Each resume checks for stored user credentials:
 * without them it opens BoxOfficePage as a top-level page and closes itself, and with them it
 * records tab 4 as the last tab. Movie clicks from the pages open the movie detail screen.
 */
package net.elrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;

import com.elrorix.android.activity.common.ContentClickListener;
import com.elrorix.android.activity.phone.WtsFragment;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.F;

import net.elrorix.android.model.Movie;

public class WtsPage extends TabViewPager implements ContentClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.wts_title);
		// View.setElevation only exists from API 21, so older devices keep the toolbar flat.
		if (F.API_LEVEL_21) {
			findViewById(R.id.action_bar_container).setElevation(getToolbarElevation());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checking here rather than in onCreate means credentials lost while the page was in the
		// background still trigger the redirect on return; finish() removes this page so Back does
		// not land on it.
		if (!AccountManager.instance().hasUserCredential()) {
			Intent i = new Intent(this, BoxOfficePage.class);
			i.putExtra("FlxTopLevel", true);
			startActivity(i);
			finish();
		} else {
			ElrorixApplication.setLastTab(4);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When the superclass declines to show a menu, no item is touched; the sort item may be
		// missing from the inflated menu, hence the null check.
		if (!super.onCreateOptionsMenu(menu)) {
			return false;
		} else {
			final MenuItem mnuSort = menu.findItem(R.id.mnu_sort);
			if (mnuSort != null) {
				mnuSort.setVisible(true);
			}
			return true;
		}
	}
	
	@Override
	protected FragmentPagerAdapter getAdapter() {
		return new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				switch (position) {
				case 0: return getString(R.string.wts_tab_showtimes);
				case 1: return getString(R.string.wts_tab_tickets);
				case 2: return getString(R.string.wts_tab_alerts);
					// Reached only for positions outside 0–2, which the count of 3 should keep
					// from being asked.
					default: return getString(R.string.wts_title);
				}
			}

			@Override
			public Fragment getItem(int position) {
				return WtsFragment.createInstance(position);
			}
		};
	}

	@Override
	protected int getVisiblePagerIndex() {
		return 1;
	}

	@Override
	public void onMovieClick(Movie movie) {
		Starter.launchMovieDetail(movie.getId(), this);
	}

	@Override
	protected boolean isTopLevel() {
		return true;
	}
}
