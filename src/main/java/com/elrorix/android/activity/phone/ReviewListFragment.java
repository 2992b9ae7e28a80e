/*
 * Pages through a movie's critic or user reviews twenty at a time, with one concrete subclass per
 * review type supplying counts, a type string and an adapter. onCreate loads the movie from the id
 * argument and builds the adapter over the movie's own review list. The first fetch creates one
 * LviFromAdapter per review in the reported total. Each fetch asks MovieDao for 20 more at
 * mOffset, and a fetch that leaves the list size unchanged marks the last page.
 * onCreatePresentation appends the wrappers from mLastSize up to the current list size, with
 * dividers between them.
 */
package com.elrorix.android.activity.phone;


import net.elrorix.android.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.elrorix.android.activity.common.EndlessLviFragment;
import com.elrorix.android.activity.common.MovieDetailsBaseFragment;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviFromAdapter;
import net.elrorix.android.model.CriticReview;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.UserReview;

/**
 * Critic and user reviews
 */
public abstract class ReviewListFragment extends EndlessLviFragment {

    protected Movie mMovie;
    /**
     * Sized once from getNumReviews; wrapper i points at adapter position i.
     */
    private LviFromAdapter[] mPreparedLviList;
    private Adapter mAdapter;

    /**
     * mOffset is the review offset for the next request; mLastSize counts reviews already added to
     * mDataHolder.
     */
    private int mOffset, mLastSize;

    /**
     * @param reviewType 0 = Critic, 1 = User
     */
    public static ReviewListFragment newInstance(long movieId, int reviewType) {
        // A reviewType other than 0 or 1 yields null without creating a fragment.
        Bundle args = new Bundle();
        args.putLong("movieid", movieId);

        ReviewListFragment fragment;
        if (reviewType == 0) {
            fragment = new CriticReviewListImpl();
        } else if (reviewType == 1) {
            fragment = new UserReviewListImpl();
        } else {
            return null;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            long movieId = arguments.getLong("movieid");
            // mMovie stays null when there are no arguments, yet onFetchData and the subclasses
            // dereference it, so the fragment needs a movie id.
            mMovie = MovieDao.getMovie(movieId);
        }

        // Built after mMovie is set because both subclasses read the movie's review list here.
        mAdapter = getReviewAdapter(getActivity(), getLayoutInflater(null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.background_gray));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkState();
    }

    @Override
    protected void onFetchData() {
        super.onFetchData();

        if (mPreparedLviList == null) {
            // Reviews beyond this initial total never get a wrapper; onCreatePresentation stops
            // when it reaches the array end.
            mPreparedLviList = new LviFromAdapter[getNumReviews()];
            for (int i = 0; i < getNumReviews(); i++) {
                mPreparedLviList[i] = new LviFromAdapter(mAdapter, i);
            }
        }

        // The end is detected by comparing the list size before and after the request, so a caught
        // DaoException also counts as no growth and marks the last page.
        int oldCount = getReviewsListSize();
        try {
            MovieDao.getMoreReviews(getReviewTypeStr(), mMovie.getId(), mOffset, 20);
        } catch (DaoException de) {
            Logger.e("FlxMain", "ReviewListFragment.onFetchData exception", de);
        }
        int newCount = getReviewsListSize();
        if (newCount == oldCount) {
            setIsLastPage(true);
        }
    }

    @Override
    protected void onCreatePresentation() {

        if (mPreparedLviList == null) {
            super.onCreatePresentation();
        } else {
            // With mLastSize 20 and 40 reviews loaded, indices 20-39 are appended. No divider
            // follows the entry whose next index would reach the total, e.g. index 34 of 35.
            for (int i = mLastSize; i < getReviewsListSize(); i++) {
                if (mPreparedLviList.length > i) {
                    mDataHolder.add(mPreparedLviList[i]);
                    if (i + 1 < getNumReviews()) {
                        mDataHolder.add(new LviDivider(true));
                    }
                } else {
                    Logger.d("FlxMain", "ReviewListFragment.onCreatePresentation went over prepared length");
                    break;
                }
            }
            mLastSize = getReviewsListSize();
            super.onCreatePresentation();
        }
    }

    @Override
    protected void loadNextPage() {
        // Offsets run 0, 20, 40, matching the page size of 20 used in onFetchData.
        mOffset += 20;
        super.loadNextPage();
    }

    protected abstract int getNumReviews();

    protected abstract int getReviewsListSize();

    protected abstract String getReviewTypeStr();

    protected abstract ArrayAdapter<? extends Object> getReviewAdapter(Context context, LayoutInflater layoutInflater);


    /**
     * Critic Review implementation
     */
    public static class CriticReviewListImpl extends ReviewListFragment {
        private View.OnClickListener mReviewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view is tracked on every tap, before the holder is checked.
                components().gaTracker().track(
                        "/movie/criticreview", mMovie.getProperty("title"));
                MovieDetailsBaseFragment.CriticHolder holder = (MovieDetailsBaseFragment.CriticHolder) v.getTag();
                if (holder != null && holder.review != null) {
                    CriticReview review = holder.review;
                    // Only http or https links open the web view; any other URL makes the tap a
                    // no-op.
                    if ((review.url != null) && (review.url.startsWith("http://") || review.url.startsWith("https://"))) {
                        Starter.launchCriticReviewsWebView(review.url, getActivity());
                    }
                }
            }
        };

        protected int getReviewsListSize() {
            return mMovie.getCriticReviewsListSize();
        }

        protected int getNumReviews() {
            return mMovie.getNumCriticReviews();
        }

        protected String getReviewTypeStr() {
            return "critics";
        }

        @Override
        protected ArrayAdapter<CriticReview> getReviewAdapter(Context context, LayoutInflater layoutInflater) {
            return new MovieDetailsBaseFragment.CriticReviewsAdapter(context, layoutInflater, R.layout.lvi_critic,
                    mMovie.getCriticReviewsList(), mReviewClickListener);
        }
    }

    /**
     * User Review implementation
     */
    public static class UserReviewListImpl extends ReviewListFragment {
        private View.OnClickListener mReviewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MovieDetailsBaseFragment.ReviewHolder holder = (MovieDetailsBaseFragment.ReviewHolder) v.getTag();
                if (holder != null && holder.reviewText != null) {
                    // Expands the tapped review to its full text by removing the line limit and
                    // ellipsis; nothing collapses it again.
                    holder.reviewText.setMaxLines(Integer.MAX_VALUE);
                    holder.reviewText.setEllipsize(null);
                }
            }
        };

        protected int getReviewsListSize() {
            return mMovie.getUserReviewsListSize();
        }

        protected int getNumReviews() {
            return mMovie.getNumRecentReviews();
        }

        protected String getReviewTypeStr() {
            return "users";
        }

        @Override
        protected ArrayAdapter<UserReview> getReviewAdapter(Context context, LayoutInflater layoutInflater) {
            return new MovieDetailsBaseFragment.UserReviewsAdapter(context, layoutInflater, R.layout.lvi_user,
                    mMovie.getUserReviewsList(), mReviewClickListener);
        }
    }
}
