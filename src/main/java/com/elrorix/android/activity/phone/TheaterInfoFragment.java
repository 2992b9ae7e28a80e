/*
 * Shows one theater's details and its showtimes for the current showtimes date as a scrolling list
 * of rows. The theater id comes from the fragment arguments or else the activity intent.
 * onFetchData loads the theater and a map from movie id to showtimes. The LviFragment hooks
 * onInvalidateData and onCreatePresentation stage rows in mDataHolder, and mUpdateHandler copies
 * them into the adapter's mData. The flags remakeViews and viewsSetup decide when the header-only
 * list is rebuilt and when the header texts are refilled. A date-tab change posts to
 * dateRefreshHandler, which reloads everything, and static helpers open maps or the dialer for any
 * Theater.
 */
package com.elrorix.android.activity.phone;

import android.app.AlertDialog;
import android.app.assist.AssistContent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.appcompat.R;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elrorix.android.activity.common.ActionBarCommon;
import com.elrorix.android.activity.common.LviFragment;
import com.elrorix.android.ads.NearbyShopInterstitialPage;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.ImageWrapper;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.Header;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.SplitPaneActivity;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDatasetNotifiable;
import net.elrorix.android.lvi.LviDateTabs;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviShowtimesListings;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.SchemaOrgGenerator;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

/**
 * Implements the scroll listener only to switch the action bar title between blank and the theater
 * name; the listener is registered on phone UI only.
 */
public class TheaterInfoFragment extends LviFragment
        implements AbsListView.OnScrollListener, LviDatasetNotifiable {
    /**
     * Set only in onCreate; stays 0 when there were no extras, and onInvalidateData then does not
     * wait for a theater to load.
     */
    private long mTheaterId;
    /**
     * May be null or nameless until a lookup by mTheaterId resolves it; onFetchData retries the
     * lookup.
     */
    private Theater mTheater;
    private View headerView;
    private TextView headerTitle;
    private TextView headerAddress;
    private TextView headerPhone;
    private TextView headerCallButton;
    private TextView headerDirectionsButton;
    private TextView headerAmenitiesButton;
    private TextView headerYelpButton;
    private TextView headerNearbyShopButton;
    /**
     * Held in a field so the image target stays referenced by this fragment until the icon load
     * completes.
     */
    private Target headerNearbyShopButtonTarget;
    /**
     * True once setupHeaderViews has filled the current header views; reset in onCreateView and
     * onResume so each of those refills the header exactly once.
     */
    private boolean viewsSetup;
    private View loadingView;

    /**
     * Maps each movie id to that movie's showtimes for the fetched date; null before the first
     * successful fetch or when the DAO returns null.
     */
    private HashMap<Long, ArrayList<Showtimes>> mShowtimesByMovieHash;
    /**
     * Replaced on every fetch that yields a map, with one entry per map key in key iteration
     * order.
     */
    private ArrayList<Movie> mMovieProtectionReference;

    /**
     * True after onCreateView and after a date-tab change; while set, onInvalidateData rebuilds
     * the header-and-loading list, and onCreatePresentation clears it.
     */
    private boolean remakeViews;

    LviDateTabs showtimeTabs;

    /**
     * Stores the id under the same extras key that onCreate reads, so arguments and an activity
     * intent carrying that key are interchangeable sources.
     */
    public static TheaterInfoFragment createInstance(long theaterId) {
        Bundle bundle = new Bundle();
        bundle.putLong("net.elrorix.android.EXTRA_THEATER_ID", theaterId);
        TheaterInfoFragment fragment = new TheaterInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
        Bundle extras;
        // Arguments take priority; the intent extras are used only when the fragment was created
        // without arguments.
        if (getArguments() != null) {
            extras = getArguments();
        } else {
            extras = getActivity().getIntent().getExtras();
        }

        // onCreateView reads mTheater to build the date tabs, and treats a theater that is not yet
        // resolvable from the id as having no tickets.
        if (extras != null) {
            mTheaterId = extras.getLong("net.elrorix.android.EXTRA_THEATER_ID");
            // onCreateView reads the result synchronously, so this lookup must happen before the
            // views are built.
            mTheater = TheaterDao.getTheater(mTheaterId);
        } else {
            // With no extras, mTheaterId stays 0 and mTheater stays null.
            Logger.e("FlxMain", "Missing the bundle extras... ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Tablet layout pads the list on both sides and paints a light background behind it.
        if (Properties.instance().isTabletUi()) {
            int padding = getResources().getDimensionPixelSize(2131492885);
            mListView.setPadding(padding, 0, padding, 0);
            view.setBackgroundColor(getResources().getColor(R.color.background_material_light));
        }
        // Inflated without a parent because the header is inserted into the list as a row, not
        // attached to the container.
        headerView = inflater.inflate(2130903239, null);
        headerTitle = (TextView) headerView.findViewById(2131690085);
        headerAddress = (TextView) headerView.findViewById(2131690087);
        headerPhone = (TextView) headerView.findViewById(2131690086);
        headerCallButton = (TextView) headerView.findViewById(2131690314);
        headerDirectionsButton = (TextView) headerView.findViewById(2131690315);
        headerAmenitiesButton = (TextView) headerView.findViewById(2131690316);
        headerYelpButton = (TextView) headerView.findViewById(2131690317);
        headerNearbyShopButton = (TextView) headerView.findViewById(2131690318);
        headerNearbyShopButtonTarget = new ImageWrapper.TextViewDrawableTarget(headerNearbyShopButton, 3);

        // Both tab flags are false while mTheater is null; for example, a theater with its own
        // ticketing that charges fees gets true then false.
        showtimeTabs = new LviDateTabs(getActivity(), null, mTheater != null && mTheater.hasTickets(),
                mTheater != null && mTheater.isFlxTicketing() && !mTheater.hasFees(), false, dateRefreshHandler);

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        loadingView = inflater.inflate(2130903134, null);
        // Bottom padding equal to the screen height gives the list at least one screen of space
        // under the loading row while showtimes load.
        loadingView.setPadding(0, 0, 0, display.heightPixels);
        // Both flags are reset because these are new header views: the next onInvalidateData
        // rebuilds the header list and setupHeaderViews fills the fresh views.
        remakeViews = true;
        viewsSetup = false;
        mListView.setOnItemClickListener(getMovieItemClickListener());
        if (Properties.instance().isPhoneUi()) {
            mListView.setOnScrollListener(this);
        }
        mListView.setContentDescription("Theater Info");

        // Names the ad placement before the sticky bottom ad is refreshed in onResume.
        mStickyBottomAd.setPlacement("MovieShowtimesStickyBottom");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before invalidateData, so tracking uses whatever theater is known at resume time,
        // which may be null.
        trackPage();
        // Forces the header to be refilled from the latest theater fields on the next invalidate.
        viewsSetup = false;
        refreshSticky();
        invalidateData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(2131755022, menu);
        // Keeps only one of the two favorite items: a favorited theater loses item 2131690419
        // (add), and any other theater, including a null one, loses item 2131690420 (remove).
        if ((mTheater != null) && ElrorixApplication
                .favoriteTheaterFlag(Long.toString(mTheater.getId()))) {
            menu.removeItem(2131690419);
        } else {
            menu.removeItem(2131690420);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two favorite items; every other item takes the superclass result.
        boolean processed = true;

        switch (item.getItemId()) {
            case 2131690419:
                // The favorite is stored by mTheaterId, so it works even while mTheater is null;
                // only the tracker call needs the theater.
                ElrorixApplication.addFavoriteTheater(String.valueOf(mTheaterId), getActivity());
                if (mTheater != null) {
                    components().theaterTracker().onFavorite(mTheater.getName());
                }
                // Rebuilding the menu reruns onCreateOptionsMenu, which swaps add for remove; a
                // split-pane host also refreshes its list so favorite marks there stay in step.
                getActivity().supportInvalidateOptionsMenu();
                if (getActivity() instanceof SplitPaneActivity) {
                    ((SplitPaneActivity) getActivity()).notifyListDatasetChange();
                }
                break;

            case 2131690420:
                ElrorixApplication.removeFavoriteTheater(String.valueOf(mTheaterId));
                getActivity().supportInvalidateOptionsMenu();
                if (getActivity() instanceof SplitPaneActivity) {
                    ((SplitPaneActivity) getActivity()).notifyListDatasetChange();
                }
                break;

            // The share event is recorded and control then falls through to default, so the
            // superclass still handles the item and supplies the return value.
            case 2131690406:
                if (mTheater != null) {
                    components().theaterTracker().onShare(mTheater.getProperty("name"));
                }
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }


    @Override
    protected void onFetchData() {
        // Does nothing while detached, but super.onFetchData is still called below.
        if (getActivity() != null) {
            try {
                // Repeats the lookup when the theater is still missing or has a non-positive id,
                // but only if the fragment has arguments.
                if (mTheater == null || mTheater.getId() <= 0) {
                    Bundle extras = getArguments();
                    if (extras != null) {
                        mTheater = TheaterDao.getTheater(mTheaterId);
                    }
                }

                // Uses the app-wide showtimes date, so each fetch follows whichever date is
                // current at that moment.
                mShowtimesByMovieHash = TheaterDao.findShowtimesByTheater(
                        ElrorixApplication.getShowtimesDate(), mTheaterId, "GA");
                if (mShowtimesByMovieHash != null) {
                    Logger.d("FlxMain",
                            "TheaterInfoPage.ScheduleLoadItemsTask.run() mShowtimesByMovieHash.size:"
                                    + mShowtimesByMovieHash.size());
                    // hold references to the movies
                    mMovieProtectionReference = new ArrayList<>();
                    Set<Long> s = mShowtimesByMovieHash.keySet();
                    // Loads one Movie per key of the showtimes map.
                    for (Long movieId : s) {
                        Movie m = MovieDao.getMovie(movieId);
                        mMovieProtectionReference.add(m);
                    }
                }
            } catch (DaoException de) {
                // On a DaoException the fields keep whatever was assigned before the failure; for
                // example, a failure while loading movies leaves the new showtimes map in place.
                Logger.e("FlxMain", "TheaterInfoPage.ScheduleLoadItemsTask DaoException", de);
            }
        }
        super.onFetchData();
    }

    @Override
    protected void onInvalidateData() {
        // Shows loading while a non-zero id has no named theater yet; for id 42 with a null
        // theater it waits, and with a named theater it builds the list.
        if ((mTheater == null || mTheater.getName().equals("")) && mTheaterId != 0) {
            showLoading();
        } else {
            // Shows the header, date tabs and loading row at once and pushes them to the adapter,
            // before onCreatePresentation adds the showtimes.
            if (remakeViews) {
                setupHeaderViews();
                addHeaderViews(true);
                mUpdateHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onInvalidatePresentation() {
        // Has an effect only while viewsSetup is false.
        setupHeaderViews();
    }

    @Override
    protected void onCreatePresentation() {
        // Cleared so later invalidations keep the full list until a date change or new views set
        // the flag again.
        remakeViews = false;

        setTheaterInfoLviList();

        hideLoading();
        // The staged rows reach the adapter only when the handler runs, after the loading view has
        // been hidden.
        mUpdateHandler.sendEmptyMessage(0);
        super.onCreatePresentation();
    }

    /**
     * Row order is header rows, then either one message panel or, for each movie, a movie row
     * followed by one row per showtime and a final footer, then sticky padding. For example,
     * movies with 3 and 1 showtimes give 2 movie rows, 4 listing rows and a footer; the order of
     * movies follows HashMap iteration.
     */
    private void setTheaterInfoLviList() {
        if (!this.isFinishing()) {
            Logger.d("FlxMain", "TheaterInfoPage.setPopularLviList ");
            addHeaderViews(false);
            
            if (mShowtimesByMovieHash != null) {
                LviFooter footer;
                Logger.v("FlxMain", "TheaterInfoList.LoadMoviesTask mShowtimesHash, size:"
                        + mShowtimesByMovieHash.size());
                // An empty map and a null map both show the same single message panel, and neither
                // adds a footer.
                if (mShowtimesByMovieHash.size() == 0) {
                    LviMessagePanel lviMessagePanel = new LviMessagePanel();
                    lviMessagePanel.mMessage = getString(2131230795);
                    mDataHolder.add(lviMessagePanel);
                } else {
                    HashMap<Long, ArrayList<Showtimes>> tempShowtimesByMovieHash = mShowtimesByMovieHash;
                    if (tempShowtimesByMovieHash != null) {
                        Set<Long> showtimesMovieIdList = tempShowtimesByMovieHash.keySet();
                        LviMovie lviMovie;
                        for (Long movieId : showtimesMovieIdList) {
                            lviMovie = new LviMovie(2);
                            lviMovie.mMovie = MovieDao.getMovie(movieId);
                            lviMovie.mTrailerClick = getTrailerOnClickListener();
                            mDataHolder.add(lviMovie);
                            ArrayList<Showtimes> showtimesList = tempShowtimesByMovieHash
                                    .get(movieId);
                            int size = showtimesList.size();
                            for (int n = 0; n < size; n++) {
                                Showtimes showtimes = showtimesList.get(n);
                                LviShowtimesListings lviShowtimes = new LviShowtimesListings();
                                lviShowtimes.mTheater = mTheater;
                                // Each listing row gets its index and the count for that movie;
                                // for example, the third of three showtimes gets position 2 and
                                // size 3.
                                lviShowtimes.mShowtimesListSize = size;
                                lviShowtimes.mShowtimePosition = n;
                                lviShowtimes.mShowtimes = showtimes;
                                mDataHolder.add(lviShowtimes);
                            }
                        }
                    }
                    footer = new LviFooter();
                    mDataHolder.add(footer);
                }
            } else {
                LviMessagePanel lviMessagePanel = new LviMessagePanel();
                lviMessagePanel.mMessage = getResources().getString(2131230795);
                mDataHolder.add(lviMessagePanel);
            }

            // special case padding for sticky bottom ad
            Property p = Properties.instance().getProperties();
            // Same test as isNearbyShopEnabled(); the spacer row is added and registered with the
            // sticky ad only when the nearby-shop button is not shown.
            boolean isNearbyShopEnabled = p != null && p.isNearbyShopEnabled
                    && p.nearbyShopIcon != null
                    && p.nearbyShopLabel != null
                    && p.nearbyShopInterstitial != null
                    && p.nearbyShopSearchTerm != null;
            if (!isNearbyShopEnabled) {
                View stickyPadding = new View(getContext());
                stickyPadding.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelOffset(2131492963)));
                stickyPadding.setBackgroundColor(getResources().getColor(2131623943));
                mDataHolder.add(LviWrapper.convertToLvi(stickyPadding, LviAdapter.LviType.ADVIEW_PADDING));
                mStickyBottomAd.setAdPadding(stickyPadding);
            }
        }
    }

    /**
     * Needs a non-null mTheater; runs its body once for each cycle in which viewsSetup was reset.
     */
    private void setupHeaderViews() {
        if (!viewsSetup) {
            headerTitle.setText(mTheater.getProperty("name"));
            headerAddress.setText(mTheater.getProperty("address"));
            headerPhone.setText(mTheater.getProperty("phone"));
            headerCallButton.setOnClickListener(mCallTheaterListener);
            headerDirectionsButton.setOnClickListener(mDirectionsTheaterListener);
            headerAmenitiesButton.setOnClickListener(mAmenitiesTheaterListener);
            // The restaurant-search button appears only when one of these four locale checks
            // passes, and gets its click listener only then.
            if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale()
                    || LocationFacade.isUkLocale() || LocationFacade.isFrenchLocale()) {
                headerYelpButton.setVisibility(View.VISIBLE);
                headerYelpButton.setOnClickListener(mYelpTheaterListener);
            } else {
                headerYelpButton.setVisibility(View.GONE);
            }

            // nearby shop config, if enabled
            Property p = Properties.instance().getProperties();
            boolean isNearbyShopEnabled = isNearbyShopEnabled();
            if (isNearbyShopEnabled) {
                String mLabel = p.nearbyShopLabel;
                String mDrawableUrl = p.nearbyShopIcon;
                if (mLabel != null) {
                    headerNearbyShopButton.setText(mLabel);
                }
                if (mDrawableUrl != null) {
                    // Loads the configured icon into a square of one dimension on both sides; the
                    // target places it on the button when it arrives.
                    components().imageWrapper()
                            .picasso()
                            .load(mDrawableUrl)
                            .resizeDimen(2131492884, 2131492884)
                            .centerInside() // required if using resize
                            .into(headerNearbyShopButtonTarget);
                }
                headerNearbyShopButton.setOnClickListener(nearbyShopListener);
                headerNearbyShopButton.setVisibility(View.VISIBLE);
            } else {
                headerNearbyShopButton.setVisibility(View.GONE);
            }
            viewsSetup = true;
        }
    }

    /**
     * Always clears mDataHolder first; passes true from onInvalidateData to add the loading row
     * and false from setTheaterInfoLviList, which appends showtimes instead.
     */
    private void addHeaderViews(boolean showLoading) {
        if (!isFinishing()) {
            mDataHolder.clear();
            mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
            mDataHolder.add(LviWrapper.convertToLvi(headerView, LviAdapter.LviType.PAGEHEADER)); // theater info section
            mDataHolder.add(showtimeTabs); // date tabs
            if (showLoading) {
                mDataHolder.add(LviWrapper.convertToLvi(loadingView, LviAdapter.LviType.LOAD_ENDLESS));
            }
        }
    }

    private boolean isNearbyShopEnabled() {
        Property p = Properties.instance().getProperties();
        // False when properties are absent, and true only with the flag set and all four
        // nearby-shop values non-null.
        return p != null && p.isNearbyShopEnabled
                && p.nearbyShopIcon != null
                && p.nearbyShopLabel != null
                && p.nearbyShopInterstitial != null
                && p.nearbyShopSearchTerm != null;
    }

    private final View.OnClickListener mDirectionsTheaterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            launchDirections(mTheater, getActivity());
        }

    };

    private final View.OnClickListener mCallTheaterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            launchCall(mTheater, getActivity());
        }

    };


    private final View.OnClickListener mAmenitiesTheaterListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            components().theaterTracker().onAmenitiesClick(mTheater.getName(),
                                                           mTheater.getProperty("city"));
             AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
             ab.setTitle("Theater Amenities").setMessage("This theater has no listed amenities.")
                     .setPositiveButton("OK", null).show();
         }
    };

    /**
     * Joins street, city, state and zip with "+" and then turns spaces into "+", so "1 Main St" in
     * "Springfield" begins the query as "1+Main+St+Springfield+".
     */
    public static void launchDirections(Theater theater, Context context) {
        String queryUri = theater.getProperty("street") + "+" + theater.getProperty("city") + "+"
                + theater.getProperty("state") + "+" + theater.getProperty("zip");
        queryUri = queryUri.replaceAll(" ", "+");
        DiWrap.elrorixComponent(context)
                .theaterTracker()
                .onDirectionsClick(theater.getName(), theater.getProperty("city"));
        Starter.launchMaps(queryUri, context);
    }

    /**
     * The tracker event is sent even when the theater has no phone, but the dialer opens only when
     * the phone property is present.
     */
    public static void launchCall(Theater theater, Context context) {
        DiWrap.elrorixComponent(context)
                .theaterTracker()
                .onPhoneClick(theater.getName(), theater.getProperty("city"));
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        if (theater.checkProperty("phone")) {
            String number = theater.getProperty("phone");
            // One fixed letter token is replaced by a fixed digit string; any other letters become
            // keypad digits, for example "ABC" becomes "222".
            if (number.contains("FANDANGO")) {
                number = number.replaceAll("FANDANGO", "3263264#");
            } else {
                number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
            }
            callIntent.setData(Uri.parse("tel:" + number));
            try {
                context.startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                // no dialer available, show the number instead
                Logger.w("FlxMain", "TheaterInfoFragment.launchCall Intent not found");
                // Without a dialer the number is shown in a dialog instead, after keypad
                // conversion.
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle(theater.getName()).setMessage(number).setPositiveButton("OK", null)
                        .show();
            }

        }
    }

    private final View.OnClickListener mYelpTheaterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String queryUri = null;
            try {
                // The address is URL-encoded as UTF-8 so commas and spaces survive as part of the
                // find_loc value.
                queryUri = "https://www.yelp.com/search?"
                        + "inboundsrc=elrorix" + "&cflt=restaurants"
                        + "&rflt=all" + "&sortby=composite" + "&find_loc="
                        + URLEncoder.encode(getAddressForYelp(mTheater), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            components().theaterTracker().onYelpSearch(mTheater.getName(),
                                                           mTheater.getProperty("city"));

            // When the device flag on F is set, the page opens in an in-app web page; otherwise it
            // goes to an external viewer.
            if (F.IS_AMAZON_DEVICE) {
                Logger.d("FlxMain", "TheaterInfoPage.mYelpTheaterListener Launching yelp page in webview");
                Starter.launchAdHtmlPage(queryUri, "Yelp", getContext());
            } else {
                // launch Yelp search externally
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(queryUri));
                // A new-task flag lets the external viewer start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing handler is only logged, and the user sees nothing.
                    Logger.w("FlxMain", "Intent not found", e);
                }
            }
        }
    };

    private static String getAddressForYelp(Theater t) {
        // In the French locale, builds "street, city, France"; in every other locale, uses the
        // stored full address.
        return LocationFacade.isFrenchLocale() ?
                t.getProperty("street") + ", " + t.getProperty("city") + ", France" :
                        t.getProperty("address");
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * adapter is updated on that thread.
     */
    protected final Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                int dataHolderSize = mDataHolder.size();
                Logger.d("FlxMain", className + ".mUpdateHandler mDataHolder.size: " + dataHolderSize);
                // An empty holder leaves the visible data untouched, so a second message with
                // nothing newly staged does not blank the list.
                if (dataHolderSize > 0) {
                    mData.clear();
                    mData.addAll(mDataHolder);
                    mDataHolder.clear();
                    mLviListPageAdapter.notifyDataSetChanged();
                    // Reseeds the holder with one Header row; addHeaderViews clears the holder
                    // before staging again.
                    mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
                }
            }
        }
    };

    /**
     * Picks one resume event: with tickets, the own-ticketing event with the fee flag or else the
     * general ticket event; without tickets, or with a null theater, the plain info event.
     */
    private void trackPage() {
        // tracking
        boolean hasTickets = false;
        boolean hasFees = false;
        boolean flixTickets = false;
        if (mTheater != null) {
            hasTickets = mTheater.hasTickets();
            hasFees = mTheater.hasFees();
            flixTickets = mTheater.isFlxTicketing();
            // for ads
            if (isNearbyShopEnabled()) {
                components().theaterTracker().onBrandImpression(mTheater.getName(),
                                                                mTheater.getProperty("city"));
            }
        }
        if (hasTickets) {
            if (flixTickets) {
                components().theaterTracker().onTheaterInfoFlixTicketsResume(mTheater, hasFees);
            } else {
                components().theaterTracker().onTheaterInfoMovieTicketsResume(mTheater);
            }
        } else {
            components().theaterTracker().onTheaterInfoResume(mTheater);
        }
    }


    private final View.OnClickListener nearbyShopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String theaterName = mTheater.getName();
            String city = mTheater.getProperty("city");
            components().theaterTracker().onBrandClick(theaterName, city);

            // Passes the theater name and city to the interstitial, and the no-history flag keeps
            // that page out of the back stack once the user leaves it.
            Intent intent = new Intent(getActivity(), NearbyShopInterstitialPage.class);
            intent.putExtra("name", theaterName);
            intent.putExtra("city", city);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (totalItemCount > 0) {
            // Blanks the title while the first row's top is lower than minus the title's bottom;
            // with the title bottom at 120 px, a top of -50 blanks it and a top of -130 shows the
            // theater name.
            if (firstVisibleItem == 0 && view.getChildAt(0) != null
                    && view.getChildAt(0).getTop() > -headerTitle.getBottom()) {
                ((ActionBarCommon) getActivity()).setActionBarTitle("");
            } else {
                ((ActionBarCommon) getActivity()).setActionBarTitle(mTheater.getName());
            }
        }
    }

    @Override
    public void onNotifyDatasetUpdate() {
        if (getActivity() != null) {
            // Rebuilds the options menu so the favorite add or remove item matches the current
            // favorites.
            getActivity().supportInvalidateOptionsMenu(); // update nav, in case favorites changed
        }
    }

    // reload the listings when the selected date tab changes
    private final Handler dateRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Setting remakeViews first makes onInvalidateData show the loading list again before
            // the new date's showtimes arrive.
            remakeViews = true;
            invalidateData();
        }
    };

    /**
     * Lists no movies until mShowtimesByMovieHash has been set by a completed fetch.
     */
    public void onProvideAssistContent(final AssistContent outContent) {
        // Rebuilds the movie list from the DAO instead of reusing mMovieProtectionReference, and
        // passes mTheater even when it is null.
        ArrayList<Movie> m = new ArrayList<Movie>();
        if (mShowtimesByMovieHash != null) {
            Set<Long> s = mShowtimesByMovieHash.keySet();
            for (Long movieId : s) {
                Movie movie = MovieDao.getMovie(movieId);
                m.add(movie);
            }
        }
        SchemaOrgGenerator.attachTheater(mTheater, m, outContent);
    }
}
