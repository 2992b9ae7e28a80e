/*
 * Shows one of two movie lists in a scrolling list, chosen by the "section" argument: 0 for box
 * office (featured, opening this week and top box office lists) and 1 for upcoming movies.
 * onFetchData fills the matching lists in place through the movie API, and isDataFetched reports
 * whether they hold data. onCreatePresentation then turns them into list items in mDataHolder,
 * with ads, subheaders and dividers, before handing over to the base class. onResume compares the
 * day and login state recorded in onCreate with the current ones, and clears and refetches
 * everything when either has changed. Becoming visible sends tracking calls and refreshes the ads.
 */
package com.elrorix.android.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.activity.common.StandardLviFragment;
import com.elrorix.android.ads.LegacyAdHelper;
import com.elrorix.android.ads.NativeAdHelper;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.OtwPage;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviButton;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;

public class BoxOfficeFragment extends StandardLviFragment {

    /**
     * The value is stored under "section", which onCreate reads back. Values other than 0 or 1 get
     * a null content description, build no rows, and are reset to 0 by isDataFetched.
     */
    public static BoxOfficeFragment createInstance(int nav) {
        BoxOfficeFragment frag = new BoxOfficeFragment();
        Bundle args = new Bundle();
        args.putInt("section", nav);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The fetch calls fill these lists in place, so they are final and only ever cleared, never
     * replaced. The first three serve section 0 and the last two serve section 1.
     */
    private final ArrayList<Movie> mBoxOfficeFeatured = new ArrayList<Movie>();
    private final ArrayList<Movie> mBoxOfficeOtw = new ArrayList<Movie>();
    private final ArrayList<Movie> mBoxOfficeTbo = new ArrayList<Movie>();
    private final ArrayList<Movie> mUpcoming = new ArrayList<Movie>();
    private final ArrayList<Movie> mUpcomingFeatured = new ArrayList<Movie>();

    /**
     * Day and login state as of the last load; onResume compares them with the current values to
     * decide whether the lists are stale.
     */
    private int lastDay = -1;
    private boolean hadSession = false;

    private int mCurrentSection = 0;
    /**
     * Lets onResume tell the first resume from later ones.
     */
    private boolean hasResumedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastDay = ElrorixApplication.getDay();
        hadSession = AccountManager.instance().hasUserSession();
        // If the fragment has no arguments, it shows the box office section.
        mCurrentSection = getArguments() != null ? getArguments().getInt("section") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mStickyBottomAd.setPlacement("MoviesTabStickyBottom");
        // For example, section 1 gives the content description "Box Office: Upcoming".
        String section = "Box Office: ";
        switch (mCurrentSection) {
            case 0: {
                section = section.concat("Box Office");
                break;
            }
            case 1: {
                section = section.concat("Upcoming");
                break;
            }
            default:
                section = null;
        }
        mListView.setContentDescription(section);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // invalidateViews redraws the visible rows from current data, and the click listener is
        // attached again on every resume.
        if (mListView != null) {
            mListView.invalidateViews();
            mListView.setOnItemClickListener(getMovieItemClickListener());
        }

        // On later resumes, passing the current hint back through setUserVisibleHint repeats the
        // tracking and ad refresh if the fragment is visible. The first resume only refreshes ads,
        // with no section tracking.
        if (hasResumedOnce)
            setUserVisibleHint(getUserVisibleHint());
        else {
            if (getUserVisibleHint()) {
                if (lviAd != null)
                    lviAd.refresh();
                if (lviNativeAd != null)
                    refreshNativeAd(NativeAdHelper.NativeAdPosition.BoxOffice, mCurrentSection);
            }
        }

        hasResumedOnce = true;

        // If neither the day nor the login state has changed, the base class just checks its
        // state. Otherwise all five lists are emptied, the new day and session are recorded, and a
        // forced fetch is requested before invalidating.
        if (ElrorixApplication.getDay() == lastDay && AccountManager.instance().hasUserSession() == hadSession) {
            checkState();
        } else {
            mBoxOfficeFeatured.clear();
            mBoxOfficeOtw.clear();
            mBoxOfficeTbo.clear();
            mUpcomingFeatured.clear();
            mUpcoming.clear();
            lastDay = ElrorixApplication.getDay();
            hadSession = AccountManager.instance().hasUserSession();
            setForceFetch();
            invalidateData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Tracking and ad refresh happen only when the fragment becomes visible; hiding it only
        // updates the base class.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackSection();
            trackFeaturedMovies();
            if (lviAd != null)
                lviAd.refresh();
            if (lviNativeAd != null)
                refreshNativeAd(NativeAdHelper.NativeAdPosition.BoxOffice, mCurrentSection);
        }
    }

    @Override
    protected void onFetchData() {
        showLoading();
        try {
            switch (mCurrentSection) {
                case 0: {
                    // For section 0, only an empty opening-this-week list triggers a fetch. A
                    // fresh throwaway list takes the fourth result, and the last argument is the
                    // negation of isForceFetch(), so it is false only on a forced fetch.
                    if (mBoxOfficeOtw.isEmpty()) {
                        components().apis().movie().fetchBoxOfficeExpanded(mBoxOfficeFeatured, mBoxOfficeOtw, mBoxOfficeTbo, new ArrayList<Movie>(), isForceFetch() ? false : true);
                        trackFeaturedMovies();
                    }
                    break;
                }
                case 1: {
                    if (mUpcoming.isEmpty()) {
                        components().apis().movie().fetchUpcoming(mUpcomingFeatured, mUpcoming, isForceFetch() ? false : true, "CAB");
                        trackFeaturedMovies();
                    }
                    break;
                }
            }
        } catch (DaoException de) {
            // On a DaoException the error is logged and shown through errorMessage, and the lists
            // keep whatever they held.
            Logger.e("FlxMain", "BoxOfficeFragment.onFetchData DaoException", de);
            ErrorMessage.handleException(de, getActivity(), errorMessage);
        }
    }

    @Override
    protected boolean isDataFetched() {
        // Section 0 counts as fetched when either the opening-this-week or top box office list has
        // movies; featured movies alone do not count. An unknown section is reset to 0 and
        // reported as not fetched.
        boolean result = false;
        switch (mCurrentSection) {
            case 0: {
                if (mBoxOfficeOtw.isEmpty() && mBoxOfficeTbo.isEmpty()) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            }
            case 1: {
                if (mUpcoming.isEmpty()) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            }
            default: {
                mCurrentSection = 0;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onInvalidateData() {
        // All five lists are cleared whatever the current section is, so switching sections never
        // shows stale movies.
        super.onInvalidateData();
        mBoxOfficeFeatured.clear();
        mBoxOfficeOtw.clear();
        mBoxOfficeTbo.clear();
        mUpcomingFeatured.clear();
        mUpcoming.clear();
    }

    @Override
    protected void onCreatePresentation() {
        // Rows are added to mDataHolder before the base class presents them; an unknown section
        // adds nothing.
        switch (mCurrentSection) {
            case 0: {
                setPopularLviList();
                break;
            }
            case 1: {
                setUpcomingLviList();
                break;
            }
        }
        super.onCreatePresentation();
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    private void setPopularLviList() {
        Logger.d("FlxMain", className + ".setPopularLviList");
        // The previous banner ad is destroyed first, so each rebuild has exactly one at the top of
        // the list.
        destroyExistingLviAd();

        lviAd = new LviAd();
        lviAd.placement = "MoviesTab";
        // The ad delays its refresh when the fragment is resumed but not visible to the user.
        lviAd.delayRefresh = isResumed() && !getUserVisibleHint();
        mDataHolder.add(lviAd);

        // Copies are iterated, so the stored lists are not walked directly while rows are built.
        ArrayList<ArrayList<Movie>> boxOfficeLists = new ArrayList<>();
        boxOfficeLists.add(ListHelper.clone(mBoxOfficeFeatured));
        boxOfficeLists.add(ListHelper.clone(mBoxOfficeOtw));
        boxOfficeLists.add(ListHelper.clone(mBoxOfficeTbo));

        // The headers run parallel to boxOfficeLists: index 0 featured, 1 opening this week, 2 top
        // box office.
        String[] subheaderList = {getResources().getString(2131230832),
                getResources().getString(2131230835),
                getResources().getString(2131230839),};
        boolean nativeAdShown = false;
        if (NativeAdHelper.shouldShow())
            refreshNativeAd(NativeAdHelper.NativeAdPosition.BoxOffice, mCurrentSection);
        // iterate over 3 lists
        for (int i = 0; i < 3; i++) {
            // An empty list adds no header, rows, ad or button.
            ArrayList<Movie> movieList = boxOfficeLists.get(i);
            if (movieList.isEmpty()) {
                continue;
            } else {
                LviSubHeader subHead = new LviSubHeader();
                subHead.mTitle = subheaderList[i];
                subHead.isMaterial = true;
                // The featured header is swapped only when every featured movie has an "Opening
                // This Week" property; one movie without it keeps the default title.
                if (i == 0) {
                    boolean allOpening = true;
                    for (Movie movie : movieList) {
                        if (movie.getProperty("Opening This Week") == null) {
                            allOpening = false;
                            break;
                        }
                    }
                    if (allOpening)
                        subHead.mTitle = getResources().getString(2131231030);
                }
                mDataHolder.add(subHead);
                for (Movie movie : movieList) {
                    // The last argument is true only for cards from the featured list.
                    LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false, i == 0);
                    mDataHolder.add(lviMovie);
                    mDataHolder.add(new LviDivider());

                    // insert native ad after 3 items in TBO
                    if (lviNativeAd != null && i > 1 && !nativeAdShown && movieList.size() > 2
                            && movie.equals(movieList.get(2))) {
                        // In the top box office list the native ad goes after its third movie. The
                        // opening-this-week branch below always shows the ad when that list is
                        // non-empty, so this path only applies when that list is empty.
                        mDataHolder.add(lviNativeAd);
                        nativeAdShown = true;
                        mDataHolder.add(new LviDivider());
                    }
                }
                // native ad below Opening this week section
                if (lviNativeAd != null && i == 1) {
                    // The native ad follows the opening-this-week movies, ahead of its See All
                    // button.
                    mDataHolder.add(lviNativeAd);
                    nativeAdShown = true;
                    mDataHolder.add(new LviDivider());
                }
                // "See All" button after the Opening this week section
                if (i == 1) {
                    // Opens OtwPage and reports the expansion to the misc tracker.
                    LviButton viewAll = new LviButton("See All  >", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), OtwPage.class));
                            components().miscTracker().onOpeningThisWeekExpansion();
                        }

                    }, true);
                    mDataHolder.add(viewAll);
                }
            }
        }
        // The footer is added even when every list is empty.
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }

    private void setUpcomingLviList() {
        Logger.d("FlxMain", "BoxOfficeFragment.setUpcomingLviList ");
        destroyExistingLviAd();

        // This uses the same single-banner pattern as the box office list, under the "UpcomingTab"
        // placement.
        lviAd = new LviAd();
        lviAd.placement = "UpcomingTab";
        lviAd.delayRefresh = isResumed() && !getUserVisibleHint();
        mDataHolder.add(lviAd);

        // Featured upcoming movies get their own block, but only when there are any.
        if (!mUpcomingFeatured.isEmpty()) {
            LviSubHeader subHead = new LviSubHeader();
            subHead.mTitle = getResources().getString(2131230832);
            subHead.isMaterial = true;
            mDataHolder.add(subHead);
            List<Movie> mUpcomingFeaturedCopy = ListHelper.clone(mUpcomingFeatured);
            for (Movie movie : mUpcomingFeaturedCopy) {
                LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
                mDataHolder.add(lviMovie);
                mDataHolder.add(new LviDivider());
            }
        }
        boolean nativeAdShown = false;
        if (NativeAdHelper.shouldShow())
            refreshNativeAd(NativeAdHelper.NativeAdPosition.BoxOffice, mCurrentSection);
        // date starts at today, and a subheader is added whenever a movie's latest theater release
        // is after date; date then moves to that release. For example, releases on days 5, 5 and 8
        // after today give headers before the first and third movies. Movies releasing on or
        // before today get no header, and each date gets one header only if the list is in
        // ascending release order.
        Date date = ElrorixApplication.getToday();
        List<Movie> mUpcomingCopy = ListHelper.clone(mUpcoming);
        for (Movie movie : mUpcomingCopy) {
            // The header shows the raw property text, taken from the rerelease date when the movie
            // uses it.
            String theaterReleaseString = movie.getProperty(movie.useReReleaseDate() ? "theaterRereleaseDate"
                    : "theaterReleaseDate");
            Date theaterRelease = movie.getLatestTheaterReleaseDate();
            if (theaterRelease != null && date.before(theaterRelease)) {
                // insert native ad before the next release date subheader
                if (lviNativeAd != null && !nativeAdShown && !movie.equals(mUpcomingCopy.get(0))) {
                    mDataHolder.add(lviNativeAd);
                    nativeAdShown = true;
                    mDataHolder.add(new LviDivider());
                }
                // insert a subheader
                LviSubHeader subHead = new LviSubHeader();
                subHead.mTitle = theaterReleaseString;
                subHead.isMaterial = true;
                mDataHolder.add(subHead);
                date = theaterRelease;
            }
            LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
            mDataHolder.add(lviMovie);
            mDataHolder.add(new LviDivider());
            // insert native ad after the third upcoming movie
            if (lviNativeAd != null && !nativeAdShown && mUpcomingCopy.size() > 2
                    && movie.equals(mUpcomingCopy.get(2))) {
                // If no later date header has placed the ad yet, it goes after the third upcoming
                // movie instead.
                mDataHolder.add(lviNativeAd);
                nativeAdShown = true;
                mDataHolder.add(new LviDivider());
            }
        }
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }

    /**
     * Reports impressions for the featured list of the current section; it runs after each fetch
     * and whenever the fragment becomes visible.
     */
    private void trackFeaturedMovies() {
        switch (mCurrentSection) {
            case 0: {
                LegacyAdHelper.trackFeaturedMovieImpression(mBoxOfficeFeatured);
                break;
            }
            case 1: {
                LegacyAdHelper.trackFeaturedMovieImpression(mUpcomingFeatured);
                break;
            }
        }
    }

    /**
     * Sends the page tag and title for the current section; an unknown section sends a null tag
     * and title.
     */
    private void trackSection() {
        String tag = null;
        String title = null;
        switch (mCurrentSection) {
            case 0: {
                tag = "/boxoffice/popular";
                title = "Box Office - Popular";
                break;
            }
            case 1: {
                tag = "/boxoffice/upcoming";
                title = "Box Office - Upcoming";
                break;
            }
            default: {
                tag = null;
                break;
            }
        }
        components().gaTracker().track(tag, title);
    }
}
