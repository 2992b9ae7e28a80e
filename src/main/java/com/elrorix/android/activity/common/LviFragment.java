package com.elrorix.android.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.ads.LegacyAdHelper;
import com.elrorix.android.ads.NativeAdHelper;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.MessageView;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.MovieDetails;
import net.elrorix.android.R;
import net.elrorix.android.SplitPaneActivity;
import net.elrorix.android.Starter;
import net.elrorix.android.TheaterListPage;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviMovieRow;
import net.elrorix.android.lvi.LviNativeAd;
import net.elrorix.android.lvi.LviShowtime;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

/**
 * An abstract Fragment class for containing pages composed of a list of
 * LVI(list view item) objects. Handles refreshing and populates the list with
 * objects from an ArrayList object. Provides default implementation for
 * various listeners.
 * 
 */
public abstract class LviFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    // List view that contains the LVIs that will be shown
    protected ListView mListView;
    // The MessageView that gets shown if an error
    // occurs when loading this fragment
    protected MessageView errorMessage;
    // The adapter used by the list view to show LVIs
    protected LviAdapter mLviListPageAdapter;
    // Data that backs the list view
    protected final ArrayList<Lvi> mData = new ArrayList<Lvi>();
    /**
     * Declared alongside mData but not bound to the adapter; rows only appear once they are in
     * mData.
     */
    protected final ArrayList<Lvi> mDataHolder = new ArrayList<Lvi>();
    // Swipe refresh layout which contains the list view
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private View throbber;

    // handles displaying the loading indicator
    private final Handler throbberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the fragment's view is gone; touching the old
            // widgets then would be pointless, so the message is dropped.
            if (getView() == null) {
                return;
            }
            // A what of 1 shows the loading state and any other value hides it. With swipe refresh
            // only the spinner changes; otherwise the list is swapped with the throbber view.
            switch (msg.what) {
            case 1:
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                } else {
                    mListView.setVisibility(View.GONE);
                    throbber.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    throbber.setVisibility(View.GONE);
                }
                break;
            }
        }
    };

    // Default on click listener for trailers
    protected View.OnClickListener mTrailerClick;
    // Default on click listener for theater items
    private View.OnClickListener mTheaterClickListener = null;
    private AdapterView.OnItemClickListener mMovieItemClickListener;
    // message handler that notifies the adapter of data changes
    public Handler mNotifyUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            notifyDatasetChange();
            return true;
        }
    });

    // the native ad object
    protected LviNativeAd lviNativeAd;
    // the LVI ad object
    protected LviAd lviAd;

    /**
     * Displays a loading message or indicator
     * to the screen if something is loading
     */
    protected void showLoading() {
        // Posted rather than applied directly, so it takes effect after messages already queued
        // and on the handler's thread.
        throbberHandler.sendEmptyMessage(1);
    }

    /**
     * Hides the loading message or indicator
     * if displayed
     */
    protected void hideLoading() {
        throbberHandler.sendEmptyMessage(0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the swipe layout has a fragment_swipe_refresh_layout, so mSwipeRefreshLayout is
        // null otherwise and every later use checks for that.
        View view = inflater.inflate(isSwipeRefreshEnabled() ? R.layout.lv_page_with_swipe : R.layout.lv_page,
                container, false);
        errorMessage = (MessageView) view.findViewById(R.id.error_message);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.elrorix_yellow, R.color.elrorix_red_dark);
        }
        throbber = view.findViewById(R.id.throbber);
        mStickyBottomAd = (BannerAdView) view.findViewById(R.id.lv_page_sticky_bottom_ad);
        mListView = (ListView) view.findViewById(R.id.list_view_page_list_view);
        mListView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (mSwipeRefreshLayout != null) {
            // Pull-to-refresh is toggled on scroll so it can only start when the list is at its
            // very top.
            mListView.setOnScrollListener(new ListSwipeListener());
        }
        // The adapter reads mData itself, so changes to mData show after notifyDatasetChange.
        mLviListPageAdapter = new LviAdapter(getActivity(), mData);
        mListView.setAdapter(mLviListPageAdapter);
        return view;
    }

    /**
     * Hides the error message and stops the
     * refresh indicator of this list view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (errorMessage != null) {
            errorMessage.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            // Make sure we don't display a dancing spinning circle
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Frees memory allocated to the views within
     * this list view
     */
    @Override
    public void onDestroy() {
        if (mListView != null) {
            mListView.clearFocus();
            mListView.removeAllViewsInLayout();
        }
        // The ad is released before super.onDestroy while the fragment still holds it.
        destroyExistingLviAd();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Refresh contents of this fragment when user pulls down to refresh
        setForceFetch();
        invalidateData();
    }

    /**
     * Subclasses return true to get the pull-to-refresh layout; this decides the layout in
     * onCreateView.
     */
    protected boolean isSwipeRefreshEnabled() {
        return false;
    }

    protected void destroyExistingLviAd() {
        if (lviAd != null) {
            lviAd.destroy();
        }
    }

    /**
     * Returns a click listener for movie items in ths list
     * 
     * @return A OnItemClickListener for movie items
     */
    protected synchronized AdapterView.OnItemClickListener getMovieItemClickListener() {
        // Created once and reused; synchronized so concurrent callers get the same instance.
        if (mMovieItemClickListener == null) {
            mMovieItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Position indexes mData directly, so the list must not have header views that
                    // shift positions.
                    Lvi lviObject = mData.get(position);
                    // A MOVIE item that is not an LviMovieCard is cast to LviMovie, so every other
                    // MOVIE-type item must be an LviMovie.
                    if (lviObject.getItemViewType() == LviAdapter.LviType.MOVIE) {
                        Movie movie = null;
                        if (lviObject instanceof LviMovieCard) {
                            movie = ((LviMovieCard) lviObject).getMovie();
                        } else {
                            movie = ((LviMovie) lviObject).mMovie;
                        }
                        if (movie != null) {
                            if (movie.isFeatured()) {
                                LegacyAdHelper.trackFeaturedMovieClick(movie.getFeaturedId());
                            }
                            EndcapHelper eh = new EndcapHelper(components().experiments(), mData, movie);
                            // The split pane gets the first chance; the details screen opens only
                            // if it declines.
                            if (!loadMovieContent(movie, eh)) {
                                Intent i = new Intent(getActivity(), MovieDetails.class);
                                i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movie.getId());
                                i.putExtra("trailer_endcap_helper", eh);
                                startActivity(i);
                            }
                        } else if (ElrorixApplication.getMovieRatingType() > 0
                                && ElrorixApplication.getMovieRatingType() < 3) {

                            Intent critic = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources()
                                    .getString(R.string.CRITIC_REVIEWS_URL)));
                            startActivity(critic);
                            return;
                        }
                    }
                }
            };
        }
        return mMovieItemClickListener;
    }

    /**
     * Opens movie details when the movie item is tapped. This can take two
     * forms 1) Opening in a
     * fragment if the screen is wide enough, otherwise opens the movie details
     * screen.
     * 
     * @param movie
     * @param eh
     * @return True if opened in fragment
     */
    protected boolean loadMovieContent(Movie movie, EndcapHelper eh) {
        if (getActivity() instanceof SplitPaneActivity && ((SplitPaneActivity) getActivity()).isMovieDisplaySplit()) {
            ((SplitPaneActivity) getActivity()).showMovie(movie, eh);
            return true;
        }
        return false;
    }

    /**
     * Launches the playback of the movie's trailer when a user
     * taps the play button overlayed on the poster
     * 
     * @return An OnClickListener for the movie's trailer button
     */
    protected synchronized View.OnClickListener getTrailerOnClickListener() {
        // The movie comes from the view's tag, so the trailer button must be tagged with its
        // Movie.
        if (mTrailerClick == null) {
            mTrailerClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("FlxMain", className + ".mTrailerClick.onClick");
                    Movie movie = (Movie) v.getTag();
                    if ((movie != null) && movie.hasTrailer()) {
                        EndcapHelper eh = new EndcapHelper(components().experiments());
                        // The endcap helper may handle the click itself; the trailer is launched,
                        // with request code 10100, only if it returns false.
                        if (!eh.onTrailerClick(getActivity(), mData, movie, true)) {
                            Starter.launchTrailerForResult(movie, getActivity(), 10100);
                        }
                    }
                }
            };
        }
        return mTrailerClick;
    }

    /**
     * Opens theater details when the theater item is tapped
     * 
     * @return A OnClickListener for the theater item
     */
    protected synchronized View.OnClickListener getTheaterClickListener() {
        if (mTheaterClickListener == null) {
            mTheaterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Theater theater = null;
                    // The tag may hold either holder type; any other tag gives no theater and the
                    // click does nothing.
                    if (view.getTag() instanceof LviTheater.TheaterItemHolder) {
                        theater = ((LviTheater.TheaterItemHolder) view.getTag()).theater;
                    } else if (view.getTag() instanceof LviShowtime.TheaterItemHolder) {
                        theater = ((LviShowtime.TheaterItemHolder) view.getTag()).theater;
                    }

                    if (theater != null && !loadTheaterContent(theater)) {
                        Intent intent = new Intent(getActivity(), TheaterFragmentActivity.class);
                        intent.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theater.getId());
                        startActivity(intent);
                    }
                }
            };
        }
        return mTheaterClickListener;
    }

    /**
     * Opens theater details when the theater item is tapped. This can take two
     * forms 1) Opening in the
     * theater list page if it hosts this fragment, otherwise opens the theater
     * details screen.
     * 
     * @param theater
     * @return True if opened in the theater list page
     */
    protected boolean loadTheaterContent(Theater theater) {
        if (!(getActivity() instanceof TheaterListPage)) {
            return false;
        } else {
            ((TheaterListPage) getActivity()).showTheater(theater);
            return true;
        }
    }

    /**
     * Helper class that adds a list view scroll listener
     * 
     */
    public class ListSwipeListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Handles enabling/disabling swipe refresh since we don't want
            // users to scroll up
            // and trigger a refresh that's undesired
            if (mSwipeRefreshLayout != null) {

                boolean enable = false;
                // With no child views the list is empty, so refresh stays disabled.
                if (mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeRefreshLayout.setEnabled(enable);
            }
        }

    }

    public void notifyDatasetChange() {
        mLviListPageAdapter.notifyDataSetChanged();
    }
    
    protected void refreshNativeAd(NativeAdHelper.NativeAdPosition position, int section) {
        // The first call creates the ad with the given position and section; later calls only
        // refresh it and ignore both arguments.
        if (lviNativeAd == null) {
            lviNativeAd = NativeAdHelper.getHelper(components()).getLviAd(getActivity(), 
                    position,
                    section,
                    mNotifyUpdateHandler);
        } else {
            lviNativeAd.refresh();
        }
    }

    protected ListView getListView() {
        return this.mListView;
    }
    
    protected void createLviMovieRows(final List<Lvi> items, final List<Movie> rights, 
            final int movieType) {
        // Splits rights into rows of ROW_SIZE movies, which must be positive. For example, 7
        // movies with ROW_SIZE 3 give [0,3), [3,6) and [6,7): three rows, the last holding one
        // movie. An empty list adds no rows.
        final int ROW_SIZE = getResources().getInteger(R.integer.movie_card_row_size);
        final int rightsSize = rights.size();
        for (int i = 0; i < rightsSize; i += ROW_SIZE) {
            int indexEndNonInclusive = i + ROW_SIZE;
            if (indexEndNonInclusive > rightsSize) {
                indexEndNonInclusive = rightsSize;
            }
            // subList returns views backed by rights, so rights must not be structurally changed
            // while the rows use them.
            items.add(new LviMovieRow(rights.subList(i, indexEndNonInclusive), ROW_SIZE, movieType));
        }
    }

}
