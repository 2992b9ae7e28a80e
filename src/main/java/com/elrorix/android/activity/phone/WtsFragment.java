/*
 * Shows the user's want-to-see list as movie rows, one release window per section (coming soon, in
 * theaters, on DVD), in pages of 24 through the endless-list base class. mStart is the offset of
 * the page being fetched: reset sets it to 0, loadNextPage adds 24 before the base class loads
 * more, and onFetchData requests from it. A sort dialog sets mSortOrder, which survives recreation
 * through the saved state. On resume, a change of social user id reloads everything.
 */
package com.elrorix.android.activity.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.elrorix.android.activity.common.EndlessLviFragment;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.UserReview;

public class WtsFragment extends EndlessLviFragment {

    private int mCurrentSection;
    private int mSortOrder;
    private int mStart;
    private String mSavedUserId;
    /**
     * This holds only the most recently fetched page, which onCreatePresentation turns into rows.
     */
    private List<UserReview> mReviews = new ArrayList<UserReview>(0);
    private View mEmptyView;
    private boolean mHasResumedOnce;

    public static WtsFragment createInstance(int page) {
        WtsFragment fragment = new WtsFragment();

        Bundle b = new Bundle();
        b.putInt("nav", page);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mCurrentSection = getArguments() != null ? getArguments().getInt("nav") : 0;
        // The sort order is restored from saved state and defaults to 0, meaning no sorting.
        mSortOrder = savedInstanceState != null ? savedInstanceState.getInt("sort") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewStub emptyStub = (ViewStub)view.findViewById(R.id.wts_empty);
        emptyStub.setLayoutResource(2130903257);
        // Initial visibility follows the current empty state, so a view recreated after data
        // loaded shows the right state.
        mEmptyView = emptyStub.inflate();

        if (isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        /*
         * Content descriptions
         */
        String section = "WTS: ";
        switch (mCurrentSection) {
        case 0:
            section += "Upcoming";
            break;
        case 1:
            section += "Theaters";
            break;
        case 2:
            section += "DVD";
            break;
        default:
            section = null;
        }
        mListView.setContentDescription(section);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes re-apply the visibility hint so a visible page is tracked again.
        if (mHasResumedOnce) {
            setUserVisibleHint(getUserVisibleHint());
        }
        mHasResumedOnce = true;

        /*
         * Refresh entire page if user changes during resume
         */
        String currUserId = AccountFacade.getSocialUserId();
        // A null saved id means nothing has been loaded yet, so the data is loaded. After that
        // only a changed user id reloads, and otherwise checkState keeps the current data.
        if (mSavedUserId == null || !mSavedUserId.equals(currUserId)) {
            mSavedUserId = currUserId;
            invalidateData();
        } else {
            checkState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackSection();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("sort", mSortOrder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_sort:
            showSortDialog();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void showSortDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131230942);
        // The current sort order is pre-checked. Picking an item stores its index, and reset
        // reloads from offset 0.
        builder.setSingleChoiceItems(2131296267, mSortOrder, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mSortOrder = which;
                reset();
            }
        });
        builder.show();
    }

    @Override
    protected void onFetchData() {
        // A first-page fetch always starts at offset 0.
        if (isFirstPage()) mStart = 0;

        String releaseWindow = null;
        switch (mCurrentSection) {
        case 0:
            releaseWindow = "comingSoon";
            break;
        case 1:
            releaseWindow = "inTheaters";
            break;
        case 2:
            releaseWindow = "onDVD";
            break;
        }

        String sortBy = null;
        // Dialog indices map as 0 no sort, 1 title and 2 score; any other index also means no
        // sort.
        switch (mSortOrder) {
        case 0:
            sortBy = null; // no sort
            break;
        case 1:
            sortBy = "title";
            break;
        case 2:
            sortBy = "score";
            break;
        }

        try {
            // The user profile is fetched before the reviews on every page.
            ProfileDao.fetchUser(getContext(), "MA");
            // For example, the third page is requested with mStart 48 and a limit of 24.
            mReviews = ProfileDao.getWantToSeeReviews(mStart, 24, releaseWindow, sortBy);
        } catch (DaoException de) {
            Logger.e("FlxMain", "WtsFragment.onFetchData DaoException", de);
            ErrorMessage.handleException(de, getActivity(), errorMessage);
            // On error the page counts as empty, which ends paging and, on the first page, shows
            // the empty view.
            mReviews.clear();
        }

        // An empty page ends paging, and the list is marked empty only when the first page comes
        // back empty.
        setIsLastPage(mReviews.size() == 0);
        setIsEmpty(isFirstPage() && isLastPage());

        super.onFetchData();
    }

    @Override
    protected void onInvalidateData() {
        super.onInvalidateData();
        if (mReviews != null) mReviews.clear();
    }

    @Override
    protected void onCreatePresentation() {
        ArrayList<Movie> movieList = new ArrayList<Movie>(mReviews.size());
        for (UserReview review : mReviews) {
            // Each review becomes the cached movie for its movie id, keeping the reviews' order.
            movieList.add(components().movieCache().getMovie(review.getMovieId()));
        }

        createLviMovieRows(mDataHolder, movieList, 1);

        if (mEmptyView != null) {
            if (isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        super.onCreatePresentation();
    }

    @Override
    protected void loadNextPage() {
        Logger.i("FlxMain", "WtsFragment.loadNextPage - nav: " + mCurrentSection + " - offset: " + mStart + " - limit: 24");
        // The offset advances one page before the base class loads, so successive pages start at
        // 0, 24 and 48.
        mStart = mStart + 24;
        super.loadNextPage();
    }
    
    @Override
    protected void reset() {
        // mStart is zeroed before the base reset reloads, so the first page starts at offset 0
        // again.
        mStart = 0;
        super.reset();
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    private void trackSection() {
        String path = "/mymovies/wts";
        String title = "My Movies - Want To See";
        switch (mCurrentSection) {
        case 0:
            path += "/comingsoon";
            title += " - Coming Soon";
            break;
        case 1:
            path += "/intheaters";
            title += " - In Theaters";
            break;
        case 2:
            path += "/dvd";
            title += " - On DVD";
            break;
        }
        components().gaTracker().track(path, title);
    }
    
}
