/*
 * Paged list built on BaseFragment's invalidate, fetch and present cycle. Scrolling near the end
 * calls loadNextPage, which reruns that cycle while keeping the rows already shown. The list
 * holder mDataHolder, seeded with a page-header item, is appended to mData by
 * onCreatePresentation. The loading row stays last unless isLastPage, and the scroll trigger is
 * then re-armed. Subclasses report the end with setIsLastPage and emptiness with setIsEmpty.
 */
package com.elrorix.android.activity.common;

import android.widget.AbsListView;

import com.elrorix.android.view.Header;

import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviEndlessLoading;
import net.elrorix.android.lvi.LviWrapper;

public abstract class EndlessLviFragment extends LviFragment {

    LviEndlessLoading mLoadingView = new LviEndlessLoading();

    /**
     * paging states
     */
    private boolean isFirstPage = true;
    private boolean isLastPage = false;
    private boolean isLoadingNextPage = false;
    /**
     * result states
     */
    private boolean isEmpty = false;
    /**
     * scroller
     */
    private boolean stopScrollLoad = false;
    private AbsListView.OnScrollListener listScrollListener = new ListSwipeListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Example with offset 3: a first visible item of 10 and 8 visible items give 18, and
            // with 21 items 18 >= 18 loads the next page. stopScrollLoad blocks repeat triggers
            // until onCreatePresentation clears it. A list holding one item never triggers.
            final int lastInScreen = firstVisibleItem + visibleItemCount;
            if (!stopScrollLoad && !isLastPage() && totalItemCount > 1 &&
                    lastInScreen >= totalItemCount - getEndlessOffset()) {
                stopScrollLoad = true;
                loadNextPage();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The loading indicator shows on resume until the first fetch completes.
        if (!isDataFetched()) {
            showLoading();
        }
    }

    /**
     * Runs inside invalidateData before checkState starts the fetch. A next-page load keeps the
     * shown rows, while a reset or refresh clears them and shows loading.
     */
    @Override
    protected void onInvalidateData() {
        //don't clear data when loading
        if (!isLoadingNextPage) {
            //show loading
            showLoading();
            //clear list items
            mData.clear();
            if (mLviListPageAdapter != null) {
                mLviListPageAdapter.notifyDataSetChanged();
            }
            //flag first page
            isFirstPage = true;
        }
        //unflag empty
        isEmpty = false;
        //clean holder
        mDataHolder.clear();
        //add header item
        mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));

        super.onInvalidateData();
    }

    @Override
    protected void onInvalidatePresentation() {

        //scroll to top
        mListView.setSelection(0);

        super.onInvalidatePresentation();
    }

    @Override
    protected void onCreatePresentation() {
        //remove loading view and add back if not last page
        mData.remove(mLoadingView);
        // Removing and then re-adding the loading item keeps a single loading row at the very end
        // of the list.
        if (!isLastPage) {
            mDataHolder.add(mLoadingView);
        }
        //refresh items
        mData.addAll(mDataHolder);
        mDataHolder.clear();
        mLviListPageAdapter.notifyDataSetChanged();
        //attach swipe listener
        mListView.setOnScrollListener(listScrollListener);
        //flag not loading
        hideLoading();
        //flag first page request
        isFirstPage = false;
        //allow auto load
        stopScrollLoad = false;
        //add header item
        mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));

        super.onCreatePresentation();
    }

    protected boolean isFirstPage() {
        return isFirstPage;
    }

    protected boolean isLastPage() {
        return isLastPage;
    }

    protected void setIsLastPage(boolean state) {
        isLastPage = state;
    }

    protected boolean isEmpty() {
        return isEmpty;
    }

    protected void setIsEmpty(boolean state) {
        isEmpty = state;
    }

    protected void loadNextPage() {
        if (!isLastPage) {
            // The flag is set only across the synchronous invalidateData call, so only
            // onInvalidateData sees it; the fetch itself runs later on the background task.
            isLoadingNextPage = true;
            invalidateData();
            isLoadingNextPage = false;
        }
    }

    protected int getEndlessOffset() {
        return 3;
    }

    protected void reset() {
        isFirstPage = true;
        isLastPage = false;
        isEmpty = false;
        invalidateData();
    }

    @Override
    public void onRefresh() {
        // Force-fetch is flagged before reset, whose invalidateData clears the list because no
        // next page is loading.
        setForceFetch();
        reset();
    }
}
