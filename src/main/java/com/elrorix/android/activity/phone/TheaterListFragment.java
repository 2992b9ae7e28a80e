/*
 * Lists movie theaters in groups for one section: section 0 (nearby) or section 1, which passes
 * true to TheaterDao.findTheaterGroups. The list sits under a clickable header showing the search
 * distance and postal code. Loading follows the base fragment's cycle: invalidateData clears
 * mGroups and mTheaters, onFetchData fills them from the current location, and
 * onCreatePresentation turns them into list items with a banner ad on top and at most one native
 * ad among the theaters. A new location arrives from a location fix through locationHandler or
 * from the location picker, and both paths end in invalidateData.
 */
package com.elrorix.android.activity.phone;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.RefreshNotifiable;
import com.elrorix.android.activity.common.StandardLviFragment;
import com.elrorix.android.ads.NativeAdHelper;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.PermissionHelper;
import com.elrorix.android.utils.location.LocationControl;
import com.elrorix.android.view.Header;
import com.elrorix.android.view.MessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMessageLink;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Theater;

public class TheaterListFragment extends StandardLviFragment implements RefreshNotifiable {

    /**
     * mGroups and mTheaters are parallel: the theaters under mGroups.get(i) are mTheaters.get(i),
     * so both are filled and cleared together.
     */
    private final ArrayList<String> mGroups = new ArrayList<String>();
    private final ArrayList<List<Theater>> mTheaters = new ArrayList<List<Theater>>();
    private TextView mLocationStringTextView;
    private Location mLastLocation;
    private int mCurrentSection;

    /**
     * These record the day and session state at the last reload, and onResume compares them to
     * decide whether the loaded groups are still valid. mLastLocation also starts null, so the
     * first visible resume always takes the reload branch.
     */
    private int lastDay = -1;
    private boolean hadSession = false;
    private boolean hasResumedOnce = false;

    public static TheaterListFragment createInstance(int nav) {
        TheaterListFragment frag = new TheaterListFragment();

        Bundle args = new Bundle();
        args.putInt("section", nav);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to section 0.
        mCurrentSection = getArguments() != null ? getArguments().getInt("section") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Add location header
         */
        LinearLayout view = (LinearLayout)inflater.inflate(2130903240, container, false);

        mLocationStringTextView = (TextView)view.findViewById(R.id.theater_list_locale);
        mLocationStringTextView.setOnClickListener(locationClickListener);

        /*
         * Add core LVI content
         */
        View lviView = super.onCreateView(inflater, container, savedInstanceState);
        // The list from the base fragment goes below the location header inside the inflated
        // LinearLayout.
        view.addView(lviView);

        /*
         * Content descriptions
         */
        mStickyBottomAd.setPlacement("TheatersTabStickyBottom");

        String section = "Theaters: ";
        // Only sections 0 and 1 get a description; any other section sets it to null.
        switch (mCurrentSection) {
        case 0:
            section += "Nearby";
            break;
        case 1:
            section += "By Name";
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

        if (mListView != null) mListView.setOnItemClickListener(getMovieItemClickListener());

        setLocationString();

        // On later resumes the current visibility hint is re-applied, so a visible page is tracked
        // and its ads are refreshed through setUserVisibleHint. On the first resume only the ads
        // are refreshed, and only if the page is visible.
        if (hasResumedOnce) {
            setUserVisibleHint(getUserVisibleHint());
        } else if (getUserVisibleHint()) {
            if (lviAd != null) lviAd.refresh();
            if (lviNativeAd != null) {
                refreshNativeAd(NativeAdHelper.NativeAdPosition.Theater,mCurrentSection);
            }
        }
        hasResumedOnce = true;

        if (getUserVisibleHint()) {
            // Loaded groups are reused only when the day and session state match the last reload
            // and a location is known. A change in ElrorixApplication.getDay() or in the session
            // state forces a refetch.
            if (ElrorixApplication.getDay() == lastDay &&
                AccountManager.instance().hasUserSession() == hadSession &&
                mLastLocation != null) {
                checkState();
                if (mLviListPageAdapter != null) {
                    mLviListPageAdapter.notifyDataSetChanged();
                }
            } else {
                lastDay = ElrorixApplication.getDay();
                hadSession = AccountManager.instance().hasUserSession();
                // With no location yet, a fresh fix is requested first; with one, the data is
                // invalidated and refetched for the same location.
                if (mLastLocation == null) {
                    updateLocation(true);
                } else {
                    invalidateData();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackSection();
            if (lviAd != null) lviAd.refresh();
            if (lviNativeAd != null) {
                refreshNativeAd(NativeAdHelper.NativeAdPosition.Theater,mCurrentSection);
            }
            checkState();
            if (mLviListPageAdapter != null) {
                mLviListPageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFetchData() {
        try {
            // Fetching is skipped while groups are loaded; invalidateData must clear them to force
            // a reload.
            if (mGroups.isEmpty()) {
                final HashMap<String, Boolean> favoriteTheaters = ElrorixApplication.getFavoriteTheatersList();
                mLastLocation = components().locationControl().getCurrentUserThenRealLocation();
                // A null location, or a latitude or longitude of exactly zero, counts as no
                // location. The list then shows only a warning whose text depends on whether
                // location permission is granted and, if so, whether a reliable provider is on.
                // Tapping the warning opens the location picker.
                if (mLastLocation == null || mLastLocation.getLatitude() == 0 || mLastLocation.getLongitude() == 0) {
                    if (getActivity() != null) {
                        MessageView messageView = new MessageView(getActivity());
                        int changeLocationString = 2131231268;
                        if (PermissionHelper.hasLocationPermission(getContext())) {
                            if (!LocationControl.isReliableProviderEnabled(getActivity())) {
                                changeLocationString = 2131231269;
                            } else {
                                changeLocationString = 2131230988;
                            }
                        }
                        messageView.load(locationClickListener,
                                         changeLocationString,
                                         MessageView.MessageType.WARN);
                        mDataHolder.clear();
                        mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
                        // Inserted at index 0, the warning sits above the page header.
                        mDataHolder.add(0, LviWrapper.convertToLvi(messageView, LviAdapter.LviType.MESSAGEVIEW));
                        // This path skips super.onFetchData and leaves mGroups empty, so
                        // isDataFetched keeps reporting no data.
                        return; // don't fetch data
                    }
                } else {
                    // Fills mGroups and mTheaters together from the location, the favorites map
                    // and the user's postal code.
                    TheaterDao.findTheaterGroups(mGroups, mTheaters, favoriteTheaters, mCurrentSection == 1 ? true : false, mLastLocation,
                                                 components().locationControl().getUserPostalCode(), "HA");
                }
            }
        } catch (DaoException de) {
            Logger.e("FlxMain", "TheaterListFragment.onFetchData DaoException", de);
            // After the error is reported, the base fetch below still runs with whatever groups
            // were loaded.
            ErrorMessage.handleException(de, getActivity(), errorMessage);
        }

        super.onFetchData();
    }

    @Override
    protected boolean isDataFetched() {
        // Data counts as fetched once at least one group exists, so an empty DAO result counts as
        // not fetched.
        return !mGroups.isEmpty();
    }

    @Override
    protected void onInvalidateData() {
        super.onInvalidateData();
        mGroups.clear();
        mTheaters.clear();
    }

    @Override
    protected void onCreatePresentation() {
        // The list is built before the header text is refreshed; when geocoding is needed, that
        // text is set later by a handler.
        setByGroupLviList();
        setLocationString();

        super.onCreatePresentation();
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * Reloads the theaters, first requesting a fresh location when asked to and
     * location services are enabled with a reliable provider.
     */
    public void updateLocation(boolean requestLocation) {
        // Loading is shown on both paths. With a location request the reload waits for
        // locationHandler; otherwise it starts at once.
        showLoading();
        if (requestLocation &&
                ElrorixApplication.getUseLocationServiceFlag() &&
                LocationControl.isReliableProviderEnabled(getActivity())) {
            components().locationControl().startLocation(locationHandler, 30);
        } else {
            invalidateData();
        }
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh always asks for a new fix, subject to the checks in updateLocation.
        updateLocation(true);
    }
    
    private final Handler locationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while the host is finishing are dropped. Otherwise the received
            // Location replaces mLastLocation and the whole list reloads.
            if (!isFinishing()){
                mLastLocation = (Location)msg.obj;
                invalidateData();
            }
            return true;
        }
    });

    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("FlxMain", "TheaterListPage.locationClickListener");
            // The picker reports back through this handler. updateLocation(false) skips a new fix
            // and reloads, and onFetchData then reads the picked location from
            // getCurrentUserThenRealLocation.
            Starter.launchLocationPicker(TheaterListFragment.this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    updateLocation(false);
                    return true;
                }
            }));
        }
    };

    private void setLocationString() {
        if (mLastLocation != null) {
            // A user-chosen location shows its stored postal code at once. A device location is
            // reverse geocoded, and the header is set only when one of the two handlers below
            // fires.
            if (components().locationControl().isUserLocation()) {
                String zip = components().locationControl().getUserPostalCode();
                setLocationString(zip);
            } else {
                components().locationControl().getGeocodedLocation(mLastLocation,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (!isFinishing()){
                                Address a = (Address)msg.obj;
                                // A null Address means geocoding gave no result, so a fixed
                                // message replaces the distance text.
                                if (a == null) {
                                    mLocationStringTextView.setText(2131230987);
                                } else {
                                    setLocationString(a.getPostalCode());
                                }
                            }
                            return true;
                        }
                    }),
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // This handler is the failure path of getGeocodedLocation.
                            if (!isFinishing()){
                                mLocationStringTextView.setText(2131231267);
                            }
                            return true;
                        }
                    })
                );
            }
        }
    }

    private void setLocationString(String zip) {
        String theaterLocString;
        int distance = ElrorixApplication.getTheaterDistance();
        // Both formats receive the distance from ElrorixApplication.getTheaterDistance; only the
        // first also takes the postal code.
        if (zip != null) {
            theaterLocString = getString(2131230792, distance, zip);
        } else {
            theaterLocString = getString(2131231182, distance);
        }
        mLocationStringTextView.setText(theaterLocString);
    }

    private void setByGroupLviList() {
        boolean nativeAdShown = false;

        if (NativeAdHelper.shouldShow()) {
            refreshNativeAd(NativeAdHelper.NativeAdPosition.Theater,mCurrentSection);
        }

        final HashMap<String, Boolean> favoriteTheaters = ElrorixApplication.getFavoriteTheatersList();
        // This is true only when the favorites map is non-null and non-empty.
        final boolean havaFavoriteTheaters = (!(null == favoriteTheaters) && !(favoriteTheaters.isEmpty()));
        for (int i = 0; i < mGroups.size(); ++i) {
            final LviSubHeader subHead = new LviSubHeader(mGroups.get(i));
            subHead.isMaterial = true;
            mDataHolder.add(subHead);
            int theaterIdx = 0;
            final List<Theater> theaters = mTheaters.get(i);
            final int theaterSize = theaters.size();
            for (Theater theater : theaters) {
                final  LviTheater lviTheater = new LviTheater(theater, getTheaterClickListener());
                // Every theater but the first in a group gets a top separator, and only the last
                // gets a bottom one. For a group of three, top is false, true, true and bottom is
                // false, false, true.
                lviTheater.showTopSeperator = theaterIdx > 0;
                lviTheater.showBottomSeperator = theaterIdx == theaterSize-1;
                mDataHolder.add(lviTheater);
                // The native ad is added at most once per list, right after the third theater of
                // the first eligible group that has more than two theaters. In section 0 with
                // favorites, group 0 is never eligible.
                if (null != lviNativeAd && !nativeAdShown &&
                        !(i == 0 && mCurrentSection == 0 && havaFavoriteTheaters) &&
                        theaterSize > 2 &&
                        theaterIdx == 2){
                    mDataHolder.add(lviNativeAd);
                    nativeAdShown = true;
                }
                theaterIdx++;
            }
            // If the eligible group was too short for the mid-group slot, the ad goes after that
            // group's last theater. In section 1 with groups of 2 and 5 theaters it lands after
            // group 0. In section 0 with favorites, it follows group 1's third theater.
            if (null != lviNativeAd && !nativeAdShown &&
                    !(i == 0 && mCurrentSection == 0 && havaFavoriteTheaters)){
                mDataHolder.add(lviNativeAd);
                nativeAdShown = true;
            }
        }
        // With no groups at all, a message is shown instead: an HTML link message for locales
        // matched by isNewZealandLocale or isIrelandLocale, and a plain panel otherwise.
        if (mGroups.isEmpty()) {
            if (LocationFacade.isNewZealandLocale() || LocationFacade.isIrelandLocale()) {
                final LviMessageLink lviMessageLink = new LviMessageLink(Html.fromHtml(getResources().getString(2131231219)));
                mDataHolder.add(lviMessageLink);
            } else {
                final LviMessagePanel lviMessagePanel = new LviMessagePanel();
                lviMessagePanel.mMessage = getResources().getString(2131230796);
                mDataHolder.add(lviMessagePanel);
            }
        }

        // The previous banner ad is destroyed before a new one replaces it in lviAd.
        destroyExistingLviAd();
        lviAd = new LviAd();
        lviAd.placement = "TheatersTab";
        // When the page is resumed but not visible, the banner's refresh is delayed;
        // setUserVisibleHint refreshes it once the page becomes visible.
        lviAd.delayRefresh = isResumed() && !getUserVisibleHint();
        // Index 0 puts the banner above every subheader and message.
        mDataHolder.add(0, lviAd);
    }

    private void trackSection() {
        String path = null;
        String title = null;
        switch (mCurrentSection) {
        case 0:
            path = "/theaters/nearby";
            title = "Theaters - Nearby";
            break;
        case 1:
            path = "/theaters/name";
            title = "Theaters - By Name";
            break;
        }
        // Any section other than 0 or 1 is tracked with a null path and title.
        components().gaTracker().track(path, title);
    }
}
