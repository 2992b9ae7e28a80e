/*
 * Shows the DVD tab's list of browse categories, each built from two arrays read by the same
 * index, with a different pair of arrays chosen depending on DvdPage.useDiscoveryApi().
 * onCreatePresentation puts an ad entry first and then one category entry per name into
 * mDataHolder. Tapping a category row starts DvdFragmentPage with the browse-genre section, that
 * row's filter and its name as extras. Becoming visible to the user tracks the section and
 * refreshes the ad, and onResume reattaches the click listener and refreshes the ad only if the
 * page is visible.
 */
package com.elrorix.android.activity.phone;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrorix.android.activity.common.StandardLviFragment;

import net.elrorix.android.DvdFragmentPage;
import net.elrorix.android.DvdPage;
import net.elrorix.android.R;
import net.elrorix.android.SplitPaneActivity;
import net.elrorix.android.data.DiscoveryFilter;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviCategory;

public class DvdBrowseFragment extends StandardLviFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView.setContentDescription("DVD: Browse");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListView can be null when no view exists yet, so the listener is reattached only when
        // there is one.
        if (mListView != null) {
            mListView.setOnItemClickListener(mCategoryItemClickListener);
        }
        // The ad is refreshed on resume only while this page is marked visible; hidden pages are
        // refreshed later by setUserVisibleHint(true).
        if (lviAd != null && getUserVisibleHint()) {
            lviAd.refresh();
        }
        checkState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackSection();
            if (lviAd != null) {
                lviAd.refresh();
            }

            // The loading indicator is hidden only in a SplitPaneActivity that reports a split
            // movie display.
            if (getActivity() instanceof SplitPaneActivity) {
                if (((SplitPaneActivity) getActivity()).isMovieDisplaySplit()) {
                    ((SplitPaneActivity) getActivity()).hideLoading();
                }
            }
        }
    }

    @Override
    protected void onCreatePresentation() {
        // Any earlier ad is dropped first, so a rebuilt presentation holds one ad entry.
        destroyExistingLviAd();
        lviAd = new LviAd();
        lviAd.placement = "DVDTab";
        // This is true only when the fragment is resumed but hidden; setUserVisibleHint(true) then
        // calls refresh.
        lviAd.delayRefresh = isResumed() && !getUserVisibleHint();
        mDataHolder.add(lviAd);

        presentBrowseList();

        // The ad and categories are added before the base call, so they are already in mDataHolder
        // when it runs.
        super.onCreatePresentation();
    }

    private void presentBrowseList() {
        final Resources res = getResources();
        String[] categories;
        String[] filters;
        // The arrays are paired by index, so the row showing categories[2] sends filters[2].
        // filters must hold at least as many entries as categories, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (DvdPage.useDiscoveryApi()) {
            categories = res.getStringArray(R.array.discovery_browse_arrays);
            filters = DiscoveryFilter.GENRE_API;
        } else {
            categories = res.getStringArray(R.array.dvd_browse_arrays);
            filters = res.getStringArray(R.array.dvd_browse_params);
        }
        for (int i = 0; i < categories.length; i++) {
            final LviCategory lviCategory = new LviCategory();
            lviCategory.mCategory = categories[i];
            lviCategory.mFilter = filters[i];
            mDataHolder.add(lviCategory);
        }
        mListView.setOnItemClickListener(mCategoryItemClickListener);
    }

    private void trackSection() {
        String trackPath = "/at-home/browse";
        String trackTitle = "Browse";
        components().gaTracker().track(trackPath, trackTitle);
    }

    /**
     * Category selection.
     */
    private final AdapterView.OnItemClickListener mCategoryItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is used directly as an index into mData. Rows whose type isn't CATEGORY,
            // such as the ad entry, are ignored here, and the type check guards the cast.
            final Lvi lvi = mData.get(position);
            if (lvi.getItemViewType() == LviAdapter.LviType.CATEGORY) {
                final LviCategory lviC = (LviCategory) lvi;
                final Intent i = new Intent(DvdBrowseFragment.this.getActivity(), DvdFragmentPage.class);
                i.putExtra(DvdFragment.KEY_SECTION, DvdFragment.SECTION_BROWSE_GENRE);
                i.putExtra(DvdFragment.KEY_GENRE_FILTER, lviC.mFilter);
                i.putExtra(DvdFragment.KEY_GENRE_CATEGORY, lviC.mCategory);
                DvdBrowseFragment.this.getActivity().startActivity(i);
            }
        }
    };
}
