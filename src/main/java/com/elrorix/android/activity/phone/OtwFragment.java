/*
 * Shows the movies opening this week in two sections, featured and opening this week, between an
 * ad at the top and a footer at the end. onFetchData fills both member lists with one movie API
 * call, made only while the opening list is empty. isDataFetched uses the same emptiness test, so
 * fetched lists are kept until onResume detects a day or session change, clears them and
 * invalidates the data. onCreatePresentation rebuilds all rows from copies of the two lists.
 */
package com.elrorix.android.activity.phone;


import net.elrorix.android.R;
import android.os.Bundle;

import com.elrorix.android.activity.common.StandardLviFragment;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;

/**
 * Movies tab: Opening This Week
 *
 */
public class OtwFragment extends StandardLviFragment {
    private int lastDay = -1;
    private boolean hadSession = false;

    /**
     * Filled together by one call; only mBoxOfficeOtw's emptiness decides whether data counts as
     * fetched, so an empty featured list alone never triggers a fetch.
     */
    private final ArrayList<Movie> mFeatured = new ArrayList<>();
    private final ArrayList<Movie> mBoxOfficeOtw = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastDay = ElrorixApplication.getDay();
        hadSession = AccountManager.instance().hasUserSession();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume with an existing list view, the item click listener is re-attached and
        // the rows are redrawn.
        if ((mListView != null)) {
            mListView.setOnItemClickListener(getMovieItemClickListener());
            mListView.invalidateViews();
        }

        // Forced refresh for date/session change
        if ((ElrorixApplication.getDay() == lastDay)
                && (AccountManager.instance().hasUserSession() == hadSession)) {
            checkState();
        } else {
            // The lists are cleared before invalidateData so isDataFetched turns false and the
            // next fetch runs again.
            mFeatured.clear();
            mBoxOfficeOtw.clear();
            lastDay = ElrorixApplication.getDay();
            hadSession = AccountManager.instance().hasUserSession();
            invalidateData();
        }
    }

    @Override
    protected void onFetchData() {
        showLoading();
        try {
            if (mBoxOfficeOtw.isEmpty()) {
                components().apis().movie().fetchOpeningThisWeek(mFeatured, mBoxOfficeOtw, true);
            }
        } catch (DaoException de) {
            Logger.e("FlxMain", "OtwFragment.onFetchData DaoException", de);
        }
    }

    @Override
    protected boolean isDataFetched() {
    	return !mBoxOfficeOtw.isEmpty();
    }
    
    @Override
    protected void onCreatePresentation() {
		setOpeningThisWeekLviList();
    	
        super.onCreatePresentation();
    }
    
    private void setOpeningThisWeekLviList() {
        Logger.d("FlxMain", className + ".setPopularLviList");
        destroyExistingLviAd();
        lviAd = new LviAd();
        lviAd.placement = "MoviesTab";
        // Ad refresh is delayed while the fragment is resumed but not visible to the user.
        lviAd.delayRefresh = (isResumed() && !getUserVisibleHint());
        mDataHolder.add(lviAd);
        ArrayList<ArrayList<Movie>> boxOfficeLists = new ArrayList<>();
        // Copies are rendered, so later clearing of the member lists does not alter the list being
        // iterated.
        boxOfficeLists.add(ListHelper.clone(mFeatured));
        boxOfficeLists.add(ListHelper.clone(mBoxOfficeOtw));
        String[] subheaderList = {getResources().getString(R.string.featured),
                getResources().getString(R.string.otw)};
        LviSubHeader subHead;
        LviMovieCard lviMovie;
        // Index i pairs each list with its sub-header; an empty list is skipped entirely, header
        // included.
        for (int i = 0; i < 2; i++) {
            ArrayList<Movie> movieList = boxOfficeLists.get(i);
            if (!movieList.isEmpty()) {
                subHead = new LviSubHeader();
                subHead.mTitle = subheaderList[i];
                subHead.isMaterial = true;
                mDataHolder.add(subHead);
                for (Movie movie : movieList) {
                    lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
                    mDataHolder.add(lviMovie);
                    mDataHolder.add(new LviDivider());
                }
            }
        }
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }
}
