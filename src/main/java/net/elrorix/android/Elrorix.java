package net.elrorix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.DeepLink;
import com.elrorix.android.activity.common.DecoratedSherlockTabActivity;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.DfpLaunchInterstitial;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ActivityHolder;
import com.elrorix.android.utils.rate.AppRater;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.data.GenericAdsDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.LocationDao;
import net.elrorix.android.data.NetflixDao;
import net.elrorix.android.model.Location;
import net.elrorix.android.model.User;
import net.elrorix.android.util.ErrorHandler;
import net.elrorix.android.util.PostalCodeUtils;

/**
 * The root Activity container holding the following Activity:
 * BoxOfficePage,TheaterListPage HomePage, DvdPage, and MyMoviesPage
 * 
 */
public class Elrorix extends DecoratedSherlockTabActivity implements TabHost.OnTabChangeListener,
        GenericAdsDao.AdsListener {

    /**
     * Number of tabs in the main tab host
     */
    public static final int NUM_OF_TABS = 5;
    public static final String TAB_BOXOFFICE = "boxoffice";
    public static final String TAB_THEATERS = "theaters";
    public static final String TAB_HOME = "home";
    public static final String TAB_MYMOVIES = "mymovies";
    public static final String TAB_DVD = "dvd";

    // Reference Lists for displaying proper stars based on user's rating
    public static final int[] RATING_LARGE_R = { R.drawable.stars_large_0_0, R.drawable.stars_large_0_5,
            R.drawable.stars_large_1_0, R.drawable.stars_large_1_5, R.drawable.stars_large_2_0,
            R.drawable.stars_large_2_5, R.drawable.stars_large_3_0, R.drawable.stars_large_3_5,
            R.drawable.stars_large_4_0, R.drawable.stars_large_4_5, R.drawable.stars_large_5_0,
            R.drawable.rating_wts_on_lg, R.drawable.rating_ni_on_lg };
    /**
     * Keep the same order and length as RATING_LARGE_R so one index works in both arrays.
     */
    public static final int[] RATING_SMALL_R = { R.drawable.stars_small_0_0, R.drawable.stars_small_0_5,
            R.drawable.stars_small_1_0, R.drawable.stars_small_1_5, R.drawable.stars_small_2_0,
            R.drawable.stars_small_2_5, R.drawable.stars_small_3_0, R.drawable.stars_small_3_5,
            R.drawable.stars_small_4_0, R.drawable.stars_small_4_5, R.drawable.stars_small_5_0,
            R.drawable.rating_wts, R.drawable.rating_ni };

    public final static String KEY_MOVIE_ID = "net.elrorix.android.EXTRA_MOVIE_ID";
    public final static String KEY_THEATER_ID = "net.elrorix.android.EXTRA_THEATER_ID";

    /**
     * These keys are used only inside this class, as markers in the set returned by checkDeepLink.
     */
    private final static String KEY_DL_WIDGET_LOGO = "KEY_DL_LOGO";
    private final static String KEY_DL_THEATERS_TAB = "KEY_DL_THEATERS";

    private final LaunchAdHandler launchAdHandler = new LaunchAdHandler();

    /**
     * Static, so it counts every live instance. It goes up in onCreate and down in onDestroy.
     */
    private static int instanceCount = 0;

    private TabHost mTabHost;

    private boolean skipRatePrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instanceCount++;
        // This is non-null only when onRetainNonConfigurationInstance returned an object, which
        // happens only when skipRatePrompt was already true. As a result, a configuration change
        // does not bring the rate prompt back.
        skipRatePrompt = getLastNonConfigurationInstance() != null;
        Intent intent = getIntent();

        // Log any new incoming intent
        Logger.d("FlxMain", "Elrorix.onCreate intent:" + intent.filterHashCode() + " "
                + (intent.getExtras() == null ? "null" : intent.getExtras().keySet()) + " " + intent);

        // DeepLink.checkMskFinished runs before showDiagnosticsOrRateDialog, whose MSK tooltip
        // branch reads isMskFinishedDeepLinkInitiated.
        createActionBar();

        // Skip Diagnostics display if msk deep link has finished
        DeepLink.checkMskFinished(intent.getData());

        // Show diagnostics and error dialog
        showDiagnosticsOrRateDialog();

        // Show splash screen if needed
        showSplashScreen();

        StartupTaskManager.instance().runPreActivityTasks(this);

        // Listen for ads loading
        AdManager.instance().addDaoListener(this);

        // Initialize Tabs
        mTabHost = getTabHost();
        // mTabHost must be set first. This call also reads the intent data through checkDeepLink,
        // so it has to run before the data is cleared below.
        setupTabsAndCheckLegacyDeepLinks();

        // Handle deep links
        checkElrorixDeepLinks(intent.getData());

        // Clear data to avoid repeated deep linking if
        // the activity was destroyed and re-created with same intent data
        intent.setData(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("FlxMain", "Elrorix.onStart");

        // Refreshed on every start, so a process left running across days gets a current date.
        ElrorixApplication.sToday = new Date();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "Elrorix.onResume");

        // Show splash screen if needed
        showSplashScreen();

        // One-time check that the Netflix user token is still valid
        if (!ElrorixApplication.sNetflixStartupValidate) {
            // The flag is set before the call, so the check runs at most once per process even
            // when it fails. Any exception is dropped, and the tracker fires only if the call
            // returns.
            ElrorixApplication.sNetflixStartupValidate = true;
            try {
                if (ElrorixApplication.getNetflixUserId() != null) {
                    // an arbitrary netflix call
                    NetflixDao.fetchTitleState("12");
                    Trackers.instance().track("/netflix/startupvalidate", "User token valid");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("FlxMain", "Elrorix.onPause");

        // The splash dialog is taken down whenever the activity leaves the foreground.
        removeSplashScreen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("FlxMain", "Elrorix.onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("FlxMain", "Elrorix.onDestroy");

        // This matches the increment in onCreate.
        instanceCount--;
        AdManager.instance().removeDaoListener(this);

        ElrorixApplication.stopLocationRequest();

        // Once the root activity is destroyed, both holders are expected to be empty. Any
        // leftovers are logged and cleared so they cannot outlive it.
        Activity activity = ActivityHolder.instance().getTopLevelActivity();
        if (activity == null) {
            Logger.i("FlxMain", "ActivityHolder sanity check passed");
        } else {
            Logger.w("FlxMain", "ActivityHolder sanity check failed: " + activity);
            ActivityHolder.instance().clear();
        }

        int size = ObjectHolder.instance().size();
        if (size == 0) {
            Logger.i("FlxMain", "ObjectHolder sanity check passed");
        } else {
            Logger.w("FlxMain", "ObjectHolder sanity check failed: " + size);
            ObjectHolder.instance().clear();
        }
    }

    /**
     * Save if we've already shown the AppRater dialog before to skip on reopen
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only nullness is checked in onCreate, so any non-null object works as the marker.
        return skipRatePrompt ? new Object() : null;
    }

    /**
     * Intent listener called when new intent is received We override default
     * behavior to process new intent
     * */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Log any new incoming intent
        Logger.i("FlxMain", "Elrorix.onNewIntent intent:" + intent.filterHashCode() + " "
                + (intent.getExtras() == null ? "null" : intent.getExtras().keySet()) + " " + intent);

        // Set new intent as current for propagation
        setIntent(intent);

        // Skip Diagnostics display if msk deep link has finished
        DeepLink.checkMskFinished(intent.getData());

        // Handle deep links
        checkElrorixDeepLinks(intent.getData());

        // Clear data to avoid repeated deep linking if
        // the activity was destroyed and re-created with same intent data
        intent.setData(null);
    }

    public static int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Sets up the tabs, selects the Theaters tab if a legacy deep link asks
     * for the theaters page, otherwise the last tab, and if we may have come
     * in from the widget logo passes any extras from the intent to the
     * selected tab via WidgetProvider.propagate... method.
     */
    private void setupTabsAndCheckLegacyDeepLinks() {
        Intent mBoxofficeIntent = new Intent(this, BoxOfficePage.class);
        Intent mMyMoviesIntent = new Intent(this, MyMoviesPage.class);
        Intent mDvdIntent = new Intent(this, DvdPage.class);
        Intent mTheatersIntent = new Intent(this, TheaterListPage.class);
        Intent mHomeIntent = new Intent(this, Homepage.class);
        // Setup the tabs
        LayoutInflater inflater = getLayoutInflater();

        //the new RelativeLayout view-- contains the tab-item and icons.
        RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.tab_ics_layout, null);
        //find the view item and grab the image view, and change the icon to the current offering.
        ((ImageView)rl.findViewById(R.id.tab_image)).setImageResource(R.drawable.tab_ic_home);
        //find the string text and change the strings to the current offering.
        ((TextView)rl.findViewById(R.id.tab_text)).setText(R.string.tabtext_home);
        //create a new tab and apply our inflated view to the indicated field.
        TabHost.TabSpec ts =  mTabHost.newTabSpec(TAB_HOME);
        // Tab order is home, box office, my movies, theaters, dvd, which is NUM_OF_TABS tabs.
        ts.setIndicator(rl);

        ts.setContent(mHomeIntent);
        mTabHost.addTab(ts);

        RelativeLayout rl1 = (RelativeLayout)inflater.inflate(R.layout.tab_ics_layout, null);
        ((ImageView)rl1.findViewById(R.id.tab_image)).setImageResource(R.drawable.tab_ic_boxoffice);
        ((TextView)rl1.findViewById(R.id.tab_text)).setText(R.string.tabtext_boxoffice);

        ts =  mTabHost.newTabSpec(TAB_BOXOFFICE);
        ts.setIndicator(rl1);

        ts.setContent(mBoxofficeIntent);
        mTabHost.addTab(ts);

        RelativeLayout rl2 = (RelativeLayout)inflater.inflate(R.layout.tab_ics_layout, null);
        ((ImageView)rl2.findViewById(R.id.tab_image)).setImageResource(R.drawable.tab_ic_mymovies);
        ((TextView)rl2.findViewById(R.id.tab_text)).setText(R.string.tabtext_mymovies);

        ts =  mTabHost.newTabSpec(TAB_MYMOVIES);
        ts.setIndicator(rl2);

        ts.setContent(mMyMoviesIntent);
        mTabHost.addTab(ts);

        RelativeLayout rl3 = (RelativeLayout)inflater.inflate(R.layout.tab_ics_layout, null);
        ((ImageView)rl3.findViewById(R.id.tab_image)).setImageResource(R.drawable.tab_ic_theaters);
        ((TextView)rl3.findViewById(R.id.tab_text)).setText(R.string.tabtext_theaters);

        ts =  mTabHost.newTabSpec(TAB_THEATERS);
        ts.setIndicator(rl3);

        ts.setContent(mTheatersIntent);
        mTabHost.addTab(ts);

        // The last tab uses the layout without a divider.
        RelativeLayout rl4 = (RelativeLayout)inflater.inflate(R.layout.tab_ics_layout_sans_divider, null);
        ((ImageView)rl4.findViewById(R.id.tab_image)).setImageResource(R.drawable.tab_ic_dvd);
        ((TextView)rl4.findViewById(R.id.tab_text)).setText(R.string.tabtext_dvd);

        ts =  mTabHost.newTabSpec(TAB_DVD);
        ts.setIndicator(rl4);

        ts.setContent(mDvdIntent);
        mTabHost.addTab(ts);
        getTabWidget().setBackgroundResource(R.color.stackbar_bg);

        // Change listener
        mTabHost.setOnTabChangedListener(this);

        String tabTag = lastTabTag();

        // A page=theaters link overrides the remembered last tab.
        Set<String> deepLinks = checkDeepLink();
        if (deepLinks.contains(KEY_DL_THEATERS_TAB)) {
            tabTag = TAB_THEATERS;
        }

        // Extras go to the selected tab only when no movie or search link has already taken them.
        // If tabTag matches no tab, nothing is propagated.
        if (deepLinks.contains(KEY_DL_WIDGET_LOGO)) {
            Intent propagatingIntent = null;
            if (TAB_BOXOFFICE.equals(tabTag)) {
                propagatingIntent = mBoxofficeIntent;
            } else if (TAB_THEATERS.equals(tabTag)) {
                propagatingIntent = mTheatersIntent;
            } else if (TAB_MYMOVIES.equals(tabTag)) {
                propagatingIntent = mMyMoviesIntent;
            } else if (TAB_DVD.equals(tabTag)) {
                propagatingIntent = mDvdIntent;
            } else if (TAB_HOME.equals(tabTag)) {
                propagatingIntent = mHomeIntent;
            }

            if (propagatingIntent != null) {
                WidgetProvider.propagateIntentExtras(getIntent(), propagatingIntent);
            }
        }

        // The tab is chosen after any extras have been copied into its intent.
        mTabHost.setCurrentTabByTag(tabTag);
    }

    private Set<String> checkDeepLink() {
        Set<String> results = new HashSet<String>();
        // This starts true with no data at all. Only a movie or search link clears it, so the
        // intent extras go to one target only.
        boolean isPossibleWidgetLogoEntrance = true;

        Uri uri = getIntent().getData();
        Logger.d("FlxMain", "Elrorix.checkDeepLink " + uri);
        String deepLink = null;
        if (uri != null) {
            String movieDeepLink = uri.getQueryParameter("movie");
            deepLink = uri.getQueryParameter("page");

            String theaterDeepLink = uri.getQueryParameter("theater");
            String postalcode = uri.getQueryParameter("postalcode");
            String actorDeepLink = uri.getQueryParameter("actor");
            String searchDeepLink = uri.getQueryParameter("search");

            try {
                Logger.d("FlxMain", "Elrorix.onCreate() postalcode:" + postalcode);
                // Only a postal code that the parser accepts is used, and only the first matching
                // location. Setting it turns off the location service flag and sets location
                // policy 0.
                if (postalcode != null) {
                    String cleanZip = PostalCodeUtils.parseZipcodeForShowtimes(postalcode);
                    if (cleanZip != null) {
                        Logger.d("FlxMain", "Elrorix.onCreate() yay! cleanZip:" + cleanZip);
                        ArrayList<Location> locations = LocationDao.getLocations(cleanZip);
                        if (!locations.isEmpty()) {
                            Location location = locations.get(0);
                            ElrorixApplication.setUserLatitude(location.latitude);
                            ElrorixApplication.setUserLongitude(location.longitude);
                            ElrorixApplication.setUserZip(location.zip);
                            ElrorixApplication.setUserCity(location.city);
                            ElrorixApplication.setUserLocation(location.zip);
                            ElrorixApplication.setUseLocationServiceFlag(false);
                            ElrorixApplication.setLocationPolicy(0);
                        }
                    }
                }

                boolean play_trailer = false;
                if (theaterDeepLink != null) {
                    // Remove splash screen that might be shown
                    removeSplashScreen();

                    // Start Theater Detail Page
                    Intent intent = new Intent(this, TheaterInfoPage.class);
                    intent.putExtra(KEY_THEATER_ID, Long.valueOf(theaterDeepLink));
                    // The start is posted to the main loop, so startActivity runs after the
                    // current lifecycle call returns.
                    new StartActivityHandler(intent).sendEmptyMessage(0);
                }

                // An actor link needs both page=actor and an actor parameter.
                if ((deepLink != null) && (deepLink.contentEquals("actor"))) {
                    if (actorDeepLink != null) {
                        // Remove splash screen that might be shown
                        removeSplashScreen();

                        // Start Actor Detail Page
                        Intent intent = new Intent(this, ActorPage.class);
                        intent.putExtra("ACTOR_ID", Long.valueOf(actorDeepLink));
                        new StartActivityHandler(intent).sendEmptyMessage(0);
                    }
                }

                // The checks are independent, so one URI holding several of these parameters
                // starts several activities.
                if (movieDeepLink != null) {
                    // Remove splash screen that might be shown
                    removeSplashScreen();

                    // Start Movie Detail Page
                    Intent intent = new Intent(this, MovieDetails.class);
                    // The trailer plays only when page=trailer comes with a movie parameter.
                    play_trailer = (deepLink != null) && (deepLink.contentEquals("trailer"));
                    WidgetProvider.propagateIntentExtras(getIntent(), intent);
                    isPossibleWidgetLogoEntrance = false;
                    intent.putExtra(KEY_MOVIE_ID, Long.valueOf(movieDeepLink));
                    intent.putExtra("net.elrorix.PLAY_TRAILER", play_trailer);
                    new StartActivityHandler(intent).sendEmptyMessage(0);
                }

                if (searchDeepLink != null) {
                    // Remove splash screen that might be shown
                    removeSplashScreen();

                    // Start Search Page, passing on the intent extras
                    Intent intent = new Intent(this, SearchPage.class);
                    WidgetProvider.propagateIntentExtras(getIntent(), intent);
                    isPossibleWidgetLogoEntrance = false;
                    new StartActivityHandler(intent).sendEmptyMessage(0);
                }

            } catch (DaoException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // deepLink stays null when the intent has no data, so this needs no separate uri check.
        if ((deepLink != null) && (deepLink.contentEquals("theaters"))) {
            results.add(KEY_DL_THEATERS_TAB);
        }

        if (isPossibleWidgetLogoEntrance) {
            results.add(KEY_DL_WIDGET_LOGO);
        }

        return results;
    }

    /**
     * Launches the uri through DeepLink if it is a Elrorix deep link
     * 
     * @param uri
     */
    private void checkElrorixDeepLinks(Uri uri) {
        if (DeepLink.isElrorixDeepLink(uri)) {
            // Remove splash screen that might be shown
            removeSplashScreen();

            // Launch the deep link on a later message loop cycle
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The deep link is launched from a posted message, so the launch happens after
                    // the lifecycle call that found it.
                    DeepLink.launchElrorixDeepLink(uri, Elrorix.this);
                }

            };
            handler.sendEmptyMessage(0);
        }
    }

    private void showSplashScreen() {
        if (Properties.instance().shouldShowSplash()) {
            Properties.instance().splashShown();
            // removeSplashScreen removes the dialog by this same id.
            showDialog(999999999);
            // RemoveSplashTask takes the splash down even if no deep link, ad or pause removes it
            // first.
            timerDecorater.scheduleTask(new RemoveSplashTask(), 1800);
        }
    }

    private void removeSplashScreen() {
        // The splash is marked removed even when the dialog removal below throws.
        Properties.instance().splashRemoved();
        tryRemoveDialog(999999999);
    }

    /**
     * opportunistically attempting to remove view which may no longer be
     * attached (since this activity is no longer in focus), causing the window
     * manager to throw
     * "java.lang.IllegalArgumentException: View=com.android.internal.policy.impl.PhoneWindow$DecorView{} not attached to window manager"
     */
    private void tryRemoveDialog(int id) {
        // removeDialog can throw once the window is detached. The exception is logged and dropped
        // so a late timer or deep link cannot crash the activity.
        try {
            this.removeDialog(id);
        } catch (IllegalArgumentException viewNotAttachedToWindowManager) {
            Logger.w("FlxMain",
                    "Elrorix.tryRemoveDialog id " + id,
                    viewNotAttachedToWindowManager);
        }
    }

    /**
     * Shows, in order of priority, the session expired dialog, the MSK
     * tooltip, the crash report dialog, or the app rater prompt.
     */
    private void showDiagnosticsOrRateDialog() {
        // Only one of these is shown per call, in this priority order.
        if (Properties.instance().hasUserSessionExpired()) {
            showDialog(1000000904, (DialogBuilder.DialogListener) null);
        } else if (Properties.instance().isMskEnabled() && !TAB_MYMOVIES.equals(lastTabTag())
                && !ElrorixApplication.hasMskPromptShown() && !Properties.instance().isMskFinishedDeepLinkInitiated()) {
            showDialog(1000001001, new DialogBuilder.DialogListener() {

                // Every button marks the prompt as shown, so it is offered only once. Only the
                // positive button launches MSK.
                public void onPositiveButtonClick(int dialogId) {
                    ElrorixApplication.setMskPromptShown();
                    removeDialog(1000001001);
                    Trackers.instance().trackEvent("/msk/tooltip", "MSK Tooltip", "MskTooltip",
                            "Click");
                    Starter.launchMsk(Elrorix.this);
                }

                public void onNeutralButtonClick(int dialogId) {
                    ElrorixApplication.setMskPromptShown();
                    removeDialog(1000001001);
                    Trackers.instance().trackEvent("/msk/tooltip", "MSK Tooltip", "MskTooltip",
                            "Dismiss");
                }

                public void onNegativeButtonClick(int dialogId) {
                    ElrorixApplication.setMskPromptShown();
                    removeDialog(1000001001);
                    Trackers.instance().trackEvent("/msk/tooltip", "MSK Tooltip", "MskTooltip",
                            "Dismiss");

                }
            });

            Trackers.instance().trackEvent("/msk/tooltip", "MSK Tooltip", "MskTooltip", "Impression");
            // RemoveMskPromptTask dismisses the tooltip if the user does nothing.
            timerDecorater.scheduleTask(new RemoveMskPromptTask(), 6800);
        } else {
            final Intent crashIntent = ErrorHandler.instance().checkForAppCrash(getApplicationContext());
            if (crashIntent != null) {
                // Setting this also keeps the rate prompt suppressed after a configuration change,
                // through onRetainNonConfigurationInstance.
                skipRatePrompt = true;
                showDialog(1000001000, new DialogBuilder.DialogListener() {

                    @Override
                    public void onPositiveButtonClick(int dialogId) {
                        Starter.tryLaunch(Elrorix.this, crashIntent);
                    }

                    @Override
                    public void onNeutralButtonClick(int dialogId) {
                    }

                    @Override
                    public void onNegativeButtonClick(int dialogId) {
                    }

                });
            } else if (!skipRatePrompt) {
                AppRater.showRateDialog(this);
            }
        }
    }

    private class RemoveMskPromptTask extends TimerTask {
        @Override
        public void run() {
            Logger.d("FlxMain", "Elrorix.RemoveMskPromptTask.run");

            tryRemoveDialog(1000001001);
        }
    }

    private class RemoveSplashTask extends TimerTask {
        @Override
        public void run() {
            Logger.d("FlxMain", "Elrorix.RemoveSplashTask.run");

            removeSplashScreen();
        }
    }

    /**
     * This defers startActivity to a later message so it runs outside the current lifecycle
     * callback.
     */
    private class StartActivityHandler extends Handler {
        private final Intent intent;

        StartActivityHandler(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void handleMessage(Message msg) {
            startActivity(intent);
        }
    }

    /**
     * shouldShow is checked again in the handler, because the state can change before the message
     * is handled.
     */
    public void checkAndShowLaunchAd() {
        if (AdsArbiter.launch().shouldShow()) {
            launchAdHandler.sendEmptyMessage(0);
        }
    }

    // If Ad logic permits, show Ad interstitial over the splash screen then
    // remove.
    //
    private class LaunchAdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Nothing is shown if the activity is finishing or there is no connection.
            if (!Elrorix.this.isFinishing() && ElrorixApplication.isConnected()) {
                Logger.d("FlxMain", "Elrorix.LaunchAdHandler.handleMessage");

                if (AdsArbiter.launch().shouldShow()) {
                    // Splash screen still showing so remove it now.
                    removeSplashScreen();

                    // The ad is marked shown before loading, so it will not be offered again even
                    // if loading fails.
                    AdsArbiter.launch().shown();
                    new DfpLaunchInterstitial().loadAd(Elrorix.this, null);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            Logger.d("FlxMain", "Elrorix.onKeyDown - call finish");
            // Back finishes the root activity right away. The event still goes to super.
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onTabChanged(String tabId) {
        Logger.i("FlxMain", "Elrorix.onTabChanged:" + tabId);

        // The tab is remembered for the next launch. Invalidating the menu re-runs
        // onCreateOptionsMenu so the refresh item matches the new tab.
        ElrorixApplication.setLastTab(mTabHost.getCurrentTab());
        invalidateOptionsMenu();
    }

    /**
     * The tag of the remembered tab, which is kept as its position; the box office tab when none
     * fits.
     */
    private static String lastTabTag() {
        String[] tags = { TAB_HOME, TAB_BOXOFFICE, TAB_MYMOVIES, TAB_THEATERS, TAB_DVD };
        int position = ElrorixApplication.getLastTab();
        return position >= 0 && position < tags.length ? tags[position] : TAB_BOXOFFICE;
    }

    /**
     * Handles showing the sherlock action bar button
     * 
     * Currently: Show the 'refresh' button only on the 'My Movies' tab when
     * there is a user session.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Refresh is offered only on My Movies with a user session.
        if (!TAB_MYMOVIES.equals(mTabHost.getCurrentTabTag()) || !AccountManager.instance().hasUserSession()) {
            menu.removeItem(R.id.menuRefresh);
        }
        return true;
    }

    /**
     * Handles item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuRefresh:
            // Reset the user's locker rights and reload the My Movies tab
            if ((TAB_MYMOVIES.equals(mTabHost.getCurrentTabTag())) && AccountManager.instance().hasUserSession()) {
                User user = AccountManager.instance().getUser();
                user.resetLockerRights();
                user.refreshRequired = true;
                // "mymovies" is the TAB_MYMOVIES tag. onResume is called directly so the tab
                // reloads with refreshRequired set.
                MyMoviesPage myMoviesTab = (MyMoviesPage) getLocalActivityManager().getActivity("mymovies");
                myMoviesTab.onResume();
            }
            // The selection counts as handled even when no refresh took place.
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void onAdsLoaded() {
        Logger.i("FlxAd", "Elrorix.onAdsLoaded");
    }

}
