/*
 * Shows one section of a paged movie discovery list, using a DiscoveryFilter handed in by its
 * DiscoveryWrapperFragment parent. onFetchData fills mFeatured and mAll from the movie API using
 * the filter's offset and sort. onCreatePresentation turns those lists into rows in mDataHolder: a
 * banner ad, an optional featured block, date sub-headers, movie cards, a native ad and a footer.
 * loadNextPage advances the filter offset before the base class fetches again, while reset and
 * reloadFilter set it back to zero. Visibility changes refresh ads, send tracking and ask the
 * parent to update its filter bar, and reloadFilter compares the filter with the snapshot from
 * setDirtyFilter so that only changed settings are reported.
 */
package com.elrorix.android.activity.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.activity.common.EndlessLviFragment;
import com.elrorix.android.ads.LegacyAdHelper;
import com.elrorix.android.ads.NativeAdHelper;
import com.elrorix.android.ads.NativeSharethroughAdHelper;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.DiscoveryFilter;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;

public class DiscoveryFragment extends EndlessLviFragment {

    /**
     * fetchDiscovery fills both lists in place, so they are final and cleared rather than
     * replaced; mFeatured holds the featured movies and mAll the regular results of the current
     * page.
     */
    private final ArrayList<Movie> mFeatured = new ArrayList<Movie>();
    private final ArrayList<Movie> mAll = new ArrayList<Movie>();
    private DiscoveryFilter mFilter;
    /**
     * Snapshot of the filter taken by setDirtyFilter and compared by trackFilter; oldGenres holds
     * either "All" or a comma-joined genre list, the same form that getGenreForEvent returns.
     */
    private DiscoveryFilter.SortBy oldSortBy;
    private int oldTomatoMin;
    private int oldTomatoMax;
    private String oldGenres;
    /**
     * Section index; the tracking paths map 0 to genre browse, 1 to new releases, 2 to coming soon
     * and 3 to streaming.
     */
    private int mCurrentSection = 0;
    private boolean hasResumedOnce = false;

    /**
     * The section goes into the arguments, which survive re-creation and are read back in
     * onCreate, and also into the field so that it is set before onCreate runs.
     */
    public static DiscoveryFragment createInstance(int section) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle args = new Bundle();
        args.putInt("section", section);
        fragment.setArguments(args);
        fragment.mCurrentSection = section;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentSection = (getArguments() != null ? getArguments().getInt("section") : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String tag = "Discovery: ";
        // Section 0 and any unknown section leave a null content description; section 2, for
        // example, gives "Discovery: Upcoming".
        switch (mCurrentSection) {
            default:
                tag = null;
                break;
            case 1:
                tag += "New";
                break;
            case 2:
                tag += "Upcoming";
                break;
            case 3:
                tag += "Streaming";
                break;
        }
        mListView.setContentDescription(tag);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handle the Views of the parent.
        refreshFilterUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            mListView.setOnItemClickListener(getMovieItemClickListener());
        }
        // On later resumes the current hint is re-applied, which reruns tracking and the ad
        // refresh when the page is visible; on the first resume only the ads are refreshed, and
        // only if the page is visible.
        if (hasResumedOnce) {
            setUserVisibleHint(getUserVisibleHint());
        } else if (getUserVisibleHint()) {
            if (lviAd != null) {
                lviAd.refresh();
            }
            if (lviNativeAd != null) {
                refreshNativeAd(NativeAdHelper.NativeAdPosition.Dvd, mCurrentSection);
            }
        }
        hasResumedOnce = true;
        // Resume and pause both ask the parent to sync its filter bar with whichever child is
        // showing.
        handleParentFragmentUi();
        checkState();
    }

    @Override
    public void onPause() {
        super.onPause();
        handleParentFragmentUi();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it sends a section page view and featured
        // impressions, updates the parent's filter bar and refreshes both ads.
        if (isVisibleToUser) {
            trackSection();
            trackFeaturedMovies();
            refreshFilterUi();
            if (lviAd != null) {
                lviAd.refresh();
            }
            if (lviNativeAd != null) {
                refreshNativeAd(NativeAdHelper.NativeAdPosition.Dvd, mCurrentSection);
            }
        }
    }

    /**
     * The parent calls this while setting up; it also records the filter's starting values as the
     * baseline for trackFilter. reset, loadNextPage, reloadFilter and presentMovieList read
     * mFilter without a null check, so this must run first.
     */
    public void setFilter(DiscoveryFilter filter) {
        mFilter = filter;
        setDirtyFilter();
    }

    /**
     * Runs when the filter screen closes: it restarts at offset 0, reports changed settings, then
     * invalidates the loaded data so the list is fetched again.
     */
    public void reloadFilter() {
        mFilter.setOffset(0);
        trackFilter();
        invalidateData();
    }

    @Override
    protected void onFetchData() {
        // Without a filter no request is made, and the base fetch runs with whatever the lists
        // hold.
        if (mFilter == null) {
            super.onFetchData();
        } else {
            if (isFirstPage()) {
                mFilter.setOffset(0);
            }
            // A-Z sorts ascending and Tomatometer descending. Any other sort follows the section:
            // upcoming (2) is ascending so the soonest release comes first, and every other
            // section is descending.
            switch (mFilter.getSortBy()) {
                case Alphabetical:
                    mFilter.setSortOrder(DiscoveryFilter.SortOrder.Ascending);
                    break;
                case Tomatometer:
                    mFilter.setSortOrder(DiscoveryFilter.SortOrder.Descending);
                    break;
                default:
                    mFilter.setSortOrder(mCurrentSection == 2 ? DiscoveryFilter.SortOrder.Ascending
                            : DiscoveryFilter.SortOrder.Descending);
                    break;
            }
            try {
                // Passes !isForceFetch() and whether this is the upcoming section as flags; the
                // call writes its results into mFeatured and mAll.
                components().apis().movie().fetchDiscovery(mFeatured, mAll, mFilter,
                        !isForceFetch(), mCurrentSection == 2, "EAA");
                Logger.v("FlxMain",
                        "DiscoveryFragment " + this.toString() + " MoviePrefetcher about to go "
                                + (isResumed() && getUserVisibleHint()));
                trackFeaturedMovies();
            } catch (final DaoException de) {
                Logger.e("FlxMain", "DiscoveryFragment.onFetchData DaoException", de);
                ErrorMessage.handleException(de, getActivity(), errorMessage);
                mFeatured.clear();
                mAll.clear();
            }
            // A page with no regular results, including a failed one, counts as the last page, so
            // onCreatePresentation adds the footer.
            setIsLastPage(mAll.size() == 0);
            super.onFetchData();
        }
    }

    @Override
    protected void onInvalidateData() {
        super.onInvalidateData();
        mFeatured.clear();
        mAll.clear();
    }

    @Override
    protected void onCreatePresentation() {
        // Only the first page gets the banner ad; the previous one is destroyed first, so a fresh
        // load never holds two.
        if (isFirstPage()) {
            destroyExistingLviAd();
            lviAd = new LviAd();
            lviAd.placement = "DVDTab";
            // Delay the ad refresh while resumed but not visible
            lviAd.delayRefresh = (isResumed() && !getUserVisibleHint());
            mDataHolder.add(lviAd);
        }
        presentMovieList();
        // The footer goes after all movie rows, and the base call runs only after every row has
        // been added.
        if (isLastPage()) {
            LviFooter footer = new LviFooter();
            mDataHolder.add(footer);
        }
        super.onCreatePresentation();
    }

    @Override
    protected void reset() {
        // Paging restarts at offset 0 before the base class resets its own state.
        mFilter.setOffset(0);
        super.reset();
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    private void presentMovieList() {
        // Date grouping applies only to sections 1 and 2, and only when sorting by date.
        boolean isDateSort =
                mCurrentSection != 0 &&
                        mCurrentSection != 3 &&
                        mFilter.getSortBy() == DiscoveryFilter.SortBy.Date;
        boolean isNativeAdVisible = false;
        if (NativeSharethroughAdHelper.shouldShow()) {
            refreshNativeAd(NativeAdHelper.NativeAdPosition.Dvd, mCurrentSection);
        }

        // Featured movies go first
        if (isDateSort && !mFeatured.isEmpty() && isFirstPage()) {
            // The featured block appears only on the first page, under a fixed string-resource
            // heading, with a divider after each card.
            LviSubHeader subHead = new LviSubHeader();
            subHead.mTitle = getResources().getString(2131230832);
            subHead.isMaterial = true;
            mDataHolder.add(subHead);
            for (Movie movie : mFeatured) {
                LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
                mDataHolder.add(lviMovie);
                mDataHolder.add(new LviDivider());
            }
        }
        // date starts at the current time. A sub-header opens for the first movie, and after that
        // whenever a movie has a non-null release date that differs from the current group's date.
        // For dates A, A, null, B, headers go before the first and the fourth movie, and the
        // undated movie stays in group A.
        boolean isSubHeadShown = false;
        Date date = new Date();
        for (Movie movie : mAll) {
            if (isDateSort) {
                Date modDate = movie.getDvdReleaseDate();
                if (!isSubHeadShown || (modDate != null && date.compareTo(modDate) != 0)) {
                    // Check if NativeAd will be shown
                    if (lviNativeAd != null && !isNativeAdVisible && isSubHeadShown) {
                        // Under date sort the native ad goes just before the second date header,
                        // at the end of the first group, and is added at most once.
                        mDataHolder.add(lviNativeAd);
                        isNativeAdVisible = true;
                        mDataHolder.add(new LviDivider());
                    }
                    isSubHeadShown = true;
                    LviSubHeader subHead = new LviSubHeader();
                    // The header text is the movie's raw "dvdReleaseDate" property, not a
                    // formatted form of modDate.
                    subHead.mTitle = movie.getProperty("dvdReleaseDate");
                    subHead.isMaterial = true;
                    mDataHolder.add(subHead);
                    // The group date is kept when a movie has no date, so the next dated movie is
                    // compared with the last real date.
                    if (modDate != null) {
                        date = modDate;
                    }
                }
            }
            LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
            mDataHolder.add(lviMovie);
            mDataHolder.add(new LviDivider());

            // Add native ad after the third movie, except in the New section
            if (lviNativeAd != null && !isNativeAdVisible && (mCurrentSection != 1)
                    && (mAll.size() > 2) && movie.equals(mAll.get(2))) {
                // Fallback placement after the third card, found by equals against mAll.get(2). It
                // is skipped if a date header already placed the ad; in section 1 the ad can
                // appear only through the date-header placement.
                mDataHolder.add(lviNativeAd);
                isNativeAdVisible = true;
                mDataHolder.add(new LviDivider());
            }
        }
        // The click listener is set again after the rows are rebuilt.
        mListView.setOnItemClickListener(getMovieItemClickListener());
    }

    @Override
    protected void loadNextPage() {
        // Logs the offset as it was before this page is requested.
        Logger.i("FlxMain", "DiscoveryFragment.loadNextPage - offset: "
                + mFilter.getOffset() + " - limit: " + mFilter.getLimit());
        // The offset is advanced before the base class loads, so the fetch uses it; onFetchData
        // sets it back to 0 only for the first page.
        mFilter.incrementOffset();
        super.loadNextPage();
    }

    private void handleParentFragmentUi() {
        // The cast assumes the parent is a DiscoveryWrapperFragment; any other parent type would
        // throw ClassCastException.
        if (getParentFragment() != null) {
            DiscoveryWrapperFragment page = (DiscoveryWrapperFragment) getParentFragment();
            page.handleFragmentUi();
        }
    }

    private void refreshFilterUi() {
        if (getParentFragment() != null) {
            DiscoveryWrapperFragment page = (DiscoveryWrapperFragment) getParentFragment();
            page.handleFragmentUi();
        }
    }

    /**
     * Unknown sections return null, so trackSection and miniTrackFilter send nothing for them.
     */
    private String getTrackingPath() {
        String gaTrackerTag = null;
        switch (mCurrentSection) {
            case 0:
                gaTrackerTag = "/at-home/browse/genre";
                break;
            case 1:
                gaTrackerTag = "/at-home/dvds/new-releases";
                break;
            case 2:
                gaTrackerTag = "/at-home/dvds/coming-soon";
                break;
            case 3:
                gaTrackerTag = "/at-home/dvds/netflix-streaming";
                break;
        }
        return gaTrackerTag;
    }

    private String getTrackingTitle() {
        String gaTrackerTitle = null;
        switch (mCurrentSection) {
            case 0:
                // The browse title includes the current genres, for example "Browse - All" when no
                // subset is chosen.
                gaTrackerTitle = "Browse - " + getGenreForEvent();
                break;
            case 1:
                gaTrackerTitle = "New Releases";
                break;
            case 2:
                gaTrackerTitle = "Upcoming Releases";
                break;
            case 3:
                gaTrackerTitle = "Streaming";
                break;
        }
        return gaTrackerTitle;
    }

    private void trackFeaturedMovies() {
        LegacyAdHelper.trackFeaturedMovieImpression(mFeatured);
    }

    private void trackSection() {
        String gaTrackerTag = getTrackingPath();
        String gaTrackerTitle = getTrackingTitle();
        // A page view is sent only when both the path and the title exist.
        if ((gaTrackerTag != null) && (gaTrackerTitle != null)) {
            components().gaTracker().track(gaTrackerTag, gaTrackerTitle);
        }
    }

    private void miniTrackFilter(String event, String label) {
        String gaTrackerTag = getTrackingPath();
        String gaTrackerTitle = getTrackingTitle();
        if ((gaTrackerTag != null) && (gaTrackerTitle != null)) {
            // Filter changes go out as non-interaction events in category "AtHomeFilters" with
            // value 0.
            components().gaTracker()
                    .trackNonInteractionEvent(gaTrackerTag, gaTrackerTitle, "AtHomeFilters", event,
                            label, 0);
        }
    }

    private void setDirtyFilter() {
        oldSortBy = mFilter.getSortBy();
        oldTomatoMin = mFilter.getTomatometerMin();
        oldTomatoMax = mFilter.getTomatometerMax();
        String[] genres = mFilter.getGenres();
        // No genres, or at least as many genres as GENRE_API has (every genre chosen), both count
        // as "All".
        if ((genres == null) || (genres.length == 0) ||
                (genres.length >= DiscoveryFilter.GENRE_API.length)) {
            oldGenres = "All";
        } else {
            oldGenres = DiscoveryFilter.joinArray(genres, ",");
        }
    }

    private String getGenreForEvent() {
        String genreStr = "All";
        String[] genres = mFilter.getGenres();
        // Uses the same rule as setDirtyFilter, so the two strings are equal when the genre choice
        // is unchanged.
        if ((genres != null) && (genres.length > 0) &&
                (genres.length < DiscoveryFilter.GENRE_API.length)) {
            genreStr = DiscoveryFilter.joinArray(genres, ",");
        }
        return genreStr;
    }

    private void trackFilter() {
        // Sends one event for each aspect that changed since the last snapshot. Moving the minimum
        // from 0 to 60 with a maximum of 100, for example, sends "Tomatometer" with "60-100".
        if (mFilter.getSortBy() != oldSortBy) {
            String sortStr = "";
            switch (mFilter.getSortBy()) {
                case Alphabetical:
                    sortStr = "A-Z";
                    break;
                case Tomatometer:
                    sortStr = "Tomatometer";
                    break;
                case Date:
                    sortStr = "Date";
                    break;
            }
            miniTrackFilter("Sort", sortStr);
        }
        if ((mFilter.getTomatometerMin() != oldTomatoMin)
                || (mFilter.getTomatometerMax() != oldTomatoMax)) {
            miniTrackFilter("Tomatometer",
                    mFilter.getTomatometerMin() + "-" + mFilter.getTomatometerMax());
        }
        String genreStr = getGenreForEvent();
        if (!genreStr.equals(oldGenres)) {
            miniTrackFilter("Genre", genreStr);
        }
        // A new snapshot is taken so that later calls report only changes made after this one.
        setDirtyFilter();
    }
}
