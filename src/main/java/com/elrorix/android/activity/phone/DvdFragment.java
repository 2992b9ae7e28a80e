/*
 * Lists DVD movies for one of three sections: genre browse, new releases or coming soon, chosen
 * through the arguments Bundle that createInstance builds. onCreate reads the section, genre
 * filter and genre name. onFetchData then fills mFeatured and mAll through the movie API, using
 * either a DiscoveryFilter query or an older per-section call. onCreatePresentation turns both
 * lists into entries in mDataHolder: an ad, a spotlight block, date subheaders, at most one native
 * ad and a footer. onInvalidateData empties both lists, and each visibility change tracks the
 * section and refreshes the ads.
 */
package com.elrorix.android.activity.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.activity.common.StandardLviFragment;
import com.elrorix.android.ads.NativeAdHelper;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.elrorix.android.DvdPage;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.DiscoveryFilter;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;

public class DvdFragment extends StandardLviFragment {

    /**
     * These keys serve as Bundle argument keys here and as Intent extra keys in DvdBrowseFragment.
     */
    public static final String KEY_SECTION = "section";
    static final String KEY_GENRE_FILTER = "genre_filter";
    static final String KEY_GENRE_CATEGORY = "genre_category";

    /**
     * Section 0 is also the result when arguments lack KEY_SECTION, because Bundle.getInt defaults
     * to 0.
     */
    static final int SECTION_BROWSE_GENRE = 0;
    static final int SECTION_NEW_RELEASE = 1;
    static final int SECTION_COMING_SOON = 2;

    /**
     * mFeatured holds the spotlight movies and mAll the main list. Both are filled in place by the
     * movie API calls and emptied by onInvalidateData.
     */
    private final ArrayList<Movie> mFeatured;
    private final ArrayList<Movie> mAll;
    private int mCurrentSection;
	/**
	 * This is set only when the discovery API is used; otherwise DiscoveryFilter is constructed
	 * with null.
	 */
	private String[] mCategoryListTitles;

    /**
     * This separates the first onResume from later ones.
     */
    private boolean hasResumedOnce = false;
	private String mSelectedBrowseFilter;
	private String mSelectedBrowseText;

    public DvdFragment() {
    	this.mFeatured = new ArrayList<Movie>();
        this.mAll = new ArrayList<Movie>();
        this.mCurrentSection = 0;
        this.mSelectedBrowseFilter = null;
        this.mSelectedBrowseText = null;
    }
    
	public static DvdFragment createInstance(int section) {
		return createInstance(section, null, null);
    }

    public static DvdFragment createInstance(int section, String genreFilter, String genreCategory) {
        final DvdFragment fragment = new DvdFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_SECTION, section);
        args.putString(KEY_GENRE_FILTER, genreFilter);
        args.putString(KEY_GENRE_CATEGORY, genreCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
        	// Without arguments the section stays 0 (genre browse), and the filter and name stay
        	// null.
        	mCurrentSection = args.getInt(KEY_SECTION);
        	mSelectedBrowseFilter = args.getString(KEY_GENRE_FILTER);
        	mSelectedBrowseText = args.getString(KEY_GENRE_CATEGORY);
        }
		if (DvdPage.useDiscoveryApi()) {
			mCategoryListTitles = getResources().getStringArray(R.array.discovery_browse_arrays);
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        String contentDescription = "DVD: ";
        // An unknown section clears the content description instead of leaving "DVD: ".
        switch (mCurrentSection) {
            default:
                contentDescription = null;
                break;
            case SECTION_BROWSE_GENRE:
                contentDescription += "Browse";
                break;
            case SECTION_NEW_RELEASE:
                contentDescription += "New";
                break;
            case SECTION_COMING_SOON:
                contentDescription += "Upcoming";
                break;
        }
        mListView.setContentDescription(contentDescription);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            mListView.setOnItemClickListener(getMovieItemClickListener());
        }
        // Later resumes replay setUserVisibleHint with the current value, so tracking and both ad
        // refreshes run again. The first resume refreshes the ads only if the page is visible, and
        // it does not track.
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

            if (lviNativeAd != null) {
                refreshNativeAd(NativeAdHelper.NativeAdPosition.Dvd, mCurrentSection);
            }
        }
    }

    @Override
    protected void onFetchData() {
        showLoading();
        try {
			// The filter is built for every section, even when the older calls are used. The limit
			// of 50 and disc availability apply to all three discovery queries.
			final DiscoveryFilter discoveryFilter = new DiscoveryFilter(mCategoryListTitles);
			discoveryFilter.setLimit(50).
				setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Disc);

            switch (this.mCurrentSection) {
			case SECTION_BROWSE_GENRE:
				// Genre browse has no spotlight: mFeatured is emptied and the discovery call gets
				// a throwaway list for featured results.
				this.mFeatured.clear();
				if (DvdPage.useDiscoveryApi()) {
					discoveryFilter.setGenre(this.mSelectedBrowseFilter);
					components().apis().movie().fetchDiscovery(
							new ArrayList<>(),
							this.mAll,
							discoveryFilter,
							!isForceFetch(),
                            false,
							"EABC");
				} else {
					components().apis().movie().fetchDvdCategory(this.mAll,	this.mSelectedBrowseFilter, !isForceFetch(), "EABC");
				}
				break;
			case SECTION_NEW_RELEASE:
				if (DvdPage.useDiscoveryApi()) {
					// Calendar months are zero-based, so this range runs from 1 January 1900 to
					// now. A DVD released yesterday falls inside it, and only popular titles are
					// requested.
					final Calendar fromCal = Calendar.getInstance();
					fromCal.set(1900, 0, 1);
					final Calendar toCal = Calendar.getInstance();
					discoveryFilter.setDvdReleaseDate(fromCal, toCal)
						.setPopularOnly(true);
					components().apis().movie().fetchDiscovery(
							this.mFeatured,
							this.mAll,
							discoveryFilter,
							!isForceFetch(),
                            false,
							"EABA");
				} else {
					components().apis().movie().fetchDvdNewRelease(
							this.mFeatured,
							this.mAll,
							!isForceFetch(),
							"EABA");
				}
				break;
			case SECTION_COMING_SOON:
				if (DvdPage.useDiscoveryApi()) {
					// The range starts one day from now and ends 31 December 9999 (month 11 is
					// December). Results are sorted ascending, and this is the only call passing
					// true as the fifth argument.
					final Calendar fromCal = Calendar.getInstance();
					fromCal.add(Calendar.DATE, 1);
					final Calendar toCal = Calendar.getInstance();
					toCal.set(9999, 11, 31);
					discoveryFilter.setDvdReleaseDate(fromCal, toCal)
						.setSortOrder(DiscoveryFilter.SortOrder.Ascending);
					components().apis().movie().fetchDiscovery(
							this.mFeatured,
							this.mAll,
							discoveryFilter,
							!isForceFetch(),
                            true,
							"EABB");
				} else {
					components().apis().movie().fetchDvdComingSoon(
							this.mFeatured,
							this.mAll,
							!isForceFetch(),
							"EABB");
				}
				break;
			default:
				break;
			}
		} catch (DaoException daoException) {
            Logger.e("FlxMain", "DvdFragment.onFetchData DaoException", daoException);
            ErrorMessage.handleException(daoException, getActivity(), errorMessage);
        }

        super.onFetchData();
    }

    @Override
    protected void onInvalidateData() {
        super.onInvalidateData();
        this.mFeatured.clear();
        this.mAll.clear();
    }

    @Override
    protected void onCreatePresentation() {
        // The ad is set up as in DvdBrowseFragment: the old ad is dropped, and refresh is delayed
        // when the page is resumed but hidden.
        destroyExistingLviAd();
        lviAd = new LviAd();
        lviAd.placement = "DVDTab";
        lviAd.delayRefresh = isResumed() && !getUserVisibleHint();
        mDataHolder.add(lviAd);

        presentMovieList();
        final LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
        super.onCreatePresentation();
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    private void presentMovieList() {
		boolean nativeAdShown = false;

        // When NativeAdHelper.shouldShow() is true, the native ad is refreshed here before the
        // list is laid out.
        if (NativeAdHelper.shouldShow()) {
            refreshNativeAd(NativeAdHelper.NativeAdPosition.Dvd, mCurrentSection);
        }
        // featured movies first, this might be empty
        if (this.mCurrentSection != SECTION_BROWSE_GENRE) {
	        if (!this.mFeatured.isEmpty()) {
	            final LviSubHeader subHead = new LviSubHeader();
	            subHead.mTitle = getResources().getString(R.string.spotlight_title);
	            subHead.isMaterial = true;
	            mDataHolder.add(subHead);
	
	            for (final Movie movie : this.mFeatured) {
                    final LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
	                mDataHolder.add(lviMovie);
	                mDataHolder.add(new LviDivider());
	            }
	        }
        }

        // date starts as today. The first movie always gets a subheader; after that a subheader
        // starts wherever a release date is non-null and differs from the last header date.
        // Example: with today 5 Jan and movies on 5 Jan, 5 Jan and 12 Jan, the first gets a
        // header, the second none, and the third gets the native ad and then a 12 Jan header.
        Date date = ElrorixApplication.getToday();
        boolean isFirst = true;
        for (final Movie movie : this.mAll) {
            if (this.mCurrentSection != SECTION_BROWSE_GENRE) {
                String releaseDateString = movie.getProperty("dvdReleaseDate");
                Date releaseDate = movie.getDvdReleaseDate();
                // && binds tighter than ||, and a movie with a null release date never starts a
                // new header. The header text is the raw "dvdReleaseDate" property, not the parsed
                // Date.
                if (isFirst || releaseDate != null && (date == null || date.compareTo(releaseDate) != 0)) {
                    // The native ad can precede the second date header but never the first.
                    if (lviNativeAd != null && !nativeAdShown && !isFirst) {
                        mDataHolder.add(lviNativeAd);
                        nativeAdShown = true;
                        mDataHolder.add(new LviDivider());
                    }

                    isFirst = false;
                    final LviSubHeader subHead = new LviSubHeader();
                    subHead.mTitle = releaseDateString;
                    subHead.isMaterial = true;
                    mDataHolder.add(subHead);
                    date = releaseDate;
                }
            }
            final LviMovieCard lviMovie = new LviMovieCard(movie, getTrailerOnClickListener(), false);
            mDataHolder.add(lviMovie);
            mDataHolder.add(new LviDivider());

            // Outside new releases, the native ad goes after the third movie (index 2) when more
            // than two exist. Coming soon can therefore place it at the second header or after the
            // third movie, whichever comes first.
            if (lviNativeAd != null && !nativeAdShown && mCurrentSection != SECTION_NEW_RELEASE && mAll.size() > 2 && movie.equals(this.mAll.get(2))) {
                mDataHolder.add(lviNativeAd);
                nativeAdShown = true;
                mDataHolder.add(new LviDivider());
            }
        }
        mListView.setOnItemClickListener(getMovieItemClickListener());
    }

	/**
	 * An unknown section yields null here, and trackSection then skips tracking.
	 */
	private String getTrackingPath() {
		switch (this.mCurrentSection) {
        case SECTION_BROWSE_GENRE:
			return "/at-home/browse/genre";
		case SECTION_NEW_RELEASE:
			return "/at-home/dvds/new-releases";
		case SECTION_COMING_SOON:
			return "/at-home/dvds/coming-soon";
		default:
			return null;
		}
	}

	private String getTrackingTitle() {
		switch (this.mCurrentSection) {
        case SECTION_BROWSE_GENRE:
			// The title embeds mSelectedBrowseText as given in the arguments.
			return "Browse - " + this.mSelectedBrowseText;
		case SECTION_NEW_RELEASE:
			return "New Releases";
		case SECTION_COMING_SOON:
			return "Upcoming Releases";
		default:
			return null;
		}
	}

    private void trackSection() {
		String trackPath = getTrackingPath();
		String trackTitle = getTrackingTitle();
        if (trackPath != null && trackTitle != null) {
	        components().gaTracker().track(trackPath, trackTitle);
		}
    }

}
