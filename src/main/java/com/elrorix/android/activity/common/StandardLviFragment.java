/*
 * A list fragment that shows a header, the pending rows and a footer, and keeps the scroll
 * position across saved state. Subclasses fill mDataHolder. onCreatePresentation moves those rows
 * into mData between the header and footer and notifies the adapter. onInvalidateData clears both
 * lists and shows the loading state. In a SplitPaneActivity that wants first content, the first
 * movie or theater row is loaded into the detail pane whenever the fragment is visible.
 */
package com.elrorix.android.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.view.Footer;
import com.elrorix.android.view.Header;

import net.elrorix.android.SplitPaneActivity;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

public abstract class StandardLviFragment extends LviFragment {

    private static final String SCROLL_INDEX = "LviFragment_index";
    private static final String SCROLL_TOP = "LviFragment_top";
    private int lastPosition;
    private int lastTop;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView lv = getListView();
        if (lv != null) {
            // Saves the first visible position. The pixel offset of its view is saved only when a
            // child exists and the position is valid.
            lastPosition = lv.getFirstVisiblePosition();
            outState.putInt(SCROLL_INDEX, lastPosition);
            View child = lv.getChildAt(0);
            if (child != null && lastPosition != ListView.INVALID_POSITION) {
                lastTop = child.getTop();
                outState.putInt(SCROLL_TOP, lastTop);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Missing keys default to INVALID_POSITION and 0, which makes onCreatePresentation
            // skip or zero the scroll restore.
            lastPosition = savedInstanceState.getInt(SCROLL_INDEX, ListView.INVALID_POSITION);
            lastTop = savedInstanceState.getInt(SCROLL_TOP, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isDataFetched()) {
            hideLoading();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-runs showFirst so a page that becomes visible loads its first item into the detail
        // pane.
        showFirst(isVisibleToUser);
    }

    /**
     * Clear default old data when invalidating.
     */
    @Override
    protected void onInvalidateData() {
        showLoading();
        mData.clear();
        mDataHolder.clear();
        if (mLviListPageAdapter != null) {
            mLviListPageAdapter.notifyDataSetChanged();
        }
        super.onInvalidateData();
    }

    @Override
    protected void onCreatePresentation() {
        // Create data model and notify adapter.
        mData.clear();

        // The header occupies index 0, so the saved position counts it as well.
        mData.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
        mData.addAll(mDataHolder);
        mData.add(LviWrapper.convertToLvi(new Footer(getActivity()), LviAdapter.LviType.FOOTER));
        // Emptying the holder stops the next presentation from adding the same rows twice.
        mDataHolder.clear();
        mLviListPageAdapter.notifyDataSetChanged();
        // Restore scroll index.
        if (lastPosition != ListView.INVALID_POSITION) {
            // A saved top equal to INVALID_POSITION is replaced by 0 here.
            getListView().setSelectionFromTop(lastPosition, lastTop != ListView.INVALID_POSITION ? lastTop : 0);
        }
        hideLoading();
        showFirst(getUserVisibleHint());
        super.onCreatePresentation();
    }

    /**
     * Walks mData in order and loads only the first movie card or theater row found, then stops;
     * nothing loads when the fragment is hidden.
     */
    private void showFirst(boolean userVisibleHint) {
        //Show first item if enabled.
        if (userVisibleHint && getActivity() instanceof SplitPaneActivity && ((SplitPaneActivity) getActivity()).shouldShowFirstContent()) {
            for (Lvi item : mData) {
                if (item instanceof LviMovieCard) {
                    Movie m = ((LviMovieCard)item).getMovie();
                    loadMovieContent(m, new EndcapHelper(components().experiments(), mData, m));
                    return;
                } else if (item instanceof LviTheater) {
                    Theater t = ((LviTheater)item).mTheater;
                    loadTheaterContent(t);
                    return;
                }
            }
        }
    }
}
