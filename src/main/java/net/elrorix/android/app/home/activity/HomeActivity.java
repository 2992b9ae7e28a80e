/*
 * Runs the app's home screen, which holds five tab fragments in one container and switches between
 * them from a bottom navigation bar. onCreate adds all five fragments in a single transaction.
 * From then on the navigation listener shows the chosen fragment, hides the other four, and sets
 * the toolbar title, colour, elevation, tab rows, filter gate, search visibility and the fixed
 * view above the bottom bar. App links in the launching intent are parsed on create and on each
 * new intent; a movie id from them waits until onResume opens the rating screen. Login, city and
 * rating screens are started with request codes that onActivityResult routes back to stored
 * callbacks or to the presenter.
 */
package net.elrorix.android.app.home.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lat.fandango.framework.app.ads.view.FandangoInterstitialAdView;
import lat.fandango.framework.app.common.ConstantRequestImpl;
import lat.fandango.framework.app.common.view.activity.FandangoActivity;
import lat.fandango.framework.app.common.view.activity.SimpleWebViewActivity;
import lat.fandango.framework.app.common.view.component.BottomNavigationViewEx;
import lat.fandango.framework.app.common.view.ui.FandangoSearchView;

import net.elrorix.android.R;
import net.elrorix.android.app.onboarding.activities.OnBoardingStreamingActivity;
import net.elrorix.android.app.settings.activities.CityActivity;
import net.elrorix.android.content.gonow.activities.RateMovieActivity;
import net.elrorix.android.content.movie.activities.BillboardFilterActivity;
import net.elrorix.android.content.movie.activities.MovieActivity;
import net.elrorix.android.content.movie.activities.OpeningActivity;
import net.elrorix.android.content.news.activities.NewsWebViewActivity;
import net.elrorix.android.content.search.activities.SearchActivity;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;
import net.elrorix.android.user.login.activities.LoginActivity;
import net.elrorix.android.user.profile.activities.MyAccountActivity;

import unnamed.AccountPresenter;
import unnamed.ActivityStyler;
import unnamed.AppRatingListener;
import unnamed.AtHomeFragment;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.FilterCounter;
import unnamed.HomeEventListener;
import unnamed.HomeNavigationListener;
import unnamed.Injection;
import unnamed.MainActionListener;
import unnamed.MainActionPresenter;
import unnamed.MoviesFragment;
import unnamed.Movie;
import unnamed.MyMoviesFragment;
import unnamed.NewsFragment;
import unnamed.OpeningListener;
import unnamed.Platform;
import unnamed.TheatersFragment;
import unnamed.UserPreferencesDAO;
import unnamed.UserPreferencesProvider;

/**
 * Implements the callbacks that the hosted fragments, the search view and the presenter built in
 * onCreate call into; most answer by starting another activity or by updating the toolbar and
 * bottom views the activity owns.
 */
public class HomeActivity extends FandangoActivity
        implements MoviesFragment.MoviesFragmentListener, TheatersFragment.TheatersFragmentListener,
        HomeNavigationListener,
        OpeningListener, HomeEventListener, AppRatingListener, FandangoSearchView.SearchListener {
    /**
     * Request codes let onActivityResult tell results apart. They must stay distinct from each
     * other and from 0, because onActivityResult returns on 0 before looking at anything else.
     */
    private static final int LOGIN_REQUEST_CODE = 2;
    private static final int CITY_PICKER_REQUEST_CODE = 3;
    private static final int RATE_MOVIE_ACTIVITY_REQUEST_CODE = 4;
    /**
     * These views are assigned in onCreate right after setContentView and are null before that, so
     * every method that touches them assumes onCreate has run.
     */
    public BottomNavigationViewEx bnvHome;
    public TabLayout moviesTabLayout;
    public TabLayout theatersTabLayout;
    public TabLayout atHomeTabLayout;
    public TextView tviPageTitle;
    public TextView tviFilter;
    public TextView tviFilterNumber;
    public AppBarLayout ablHome;
    public Toolbar tbaHomeActivity;
    public FandangoSearchView fSearchView;
    public FandangoInterstitialAdView adView;
    public LinearLayout fixedAboveBottomViewLayout;

    /**
     * Each fragment is created once in onCreate and stays added for the activity's life. Switching
     * tabs only shows and hides them, so a fragment keeps its instance while another tab is on
     * screen.
     */
    public MoviesFragment moviesFragment;
    public TheatersFragment theatersFragment;
    public AtHomeFragment atHomeFragment;
    public NewsFragment newsFragment;
    public MyMoviesFragment myMoviesFragment;
    /**
     * Built in onCreate. onResume, manageAppLink and handleCityUpdated all call into it, so each
     * depends on that assignment having happened first.
     */
    public MainActionListener mainActionListener;
    /**
     * Set by manageAppLink from a movieReview link and read in onResume, which clears it before
     * opening the rating screen so the next resume does not open it again.
     */
    public String movieId;
    /**
     * Remembers the listener last added to moviesTabLayout so that onResume can remove it before
     * adding a new one; otherwise each resume would leave one more listener attached. It is null
     * until the first resume.
     */
    private TabLayout.OnTabSelectedListener moviesTabSelectedListener;
    /**
     * Gate read by setFilterVisible: the filter views can be shown only while this is true. The
     * Movies case sets it to true, while the Theaters, At Home and My Account cases and a
     * show_account launch set it to false.
     */
    public boolean showFilter = true;
    /**
     * Holds the single pending login callback. A second requestLogin before a result arrives
     * replaces the first, and the callback stays stored after it is invoked.
     */
    public Function1<? super Boolean, Unit>
            loginCallback;
    public UserPreferencesDAO onBoardingManager;
    /**
     * When true, onPause replaces the pending transition with a fade.
     */
    public boolean isFade;
    public AccountPresenter mAccountActionListener;

    /**
     * Starts the intent and reports whether it worked, returning false instead of letting
     * ActivityNotFoundException escape when no activity can handle the intent.
     */
    private boolean MyStartActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            return false;
        }
        return true;
    }

    /**
     * Shared by the five filter getters below, which differ only in the FilterType they pass to
     * BillboardFilterActivity.createIntent.
     */
    private Intent getFilterIntent(BillboardFilterActivity.FilterType type) {
        return BillboardFilterActivity.createIntent(this, type);
    }

    @Override
    public Intent getInTheatersFilterIntent() {
        return getFilterIntent(BillboardFilterActivity.FilterType.BoxOfficeInTheaters);
    }

    @Override
    public Intent getComingSoonFilterIntent() {
        return getFilterIntent(BillboardFilterActivity.FilterType.BoxOfficeComingSoon);
    }

    @Override
    public Intent getTheatersFilterIntent() {
        return getFilterIntent(BillboardFilterActivity.FilterType.Theaters);
    }

    @Override
    public Intent getAtHomeMoviesFilterIntent() {
        return getFilterIntent(BillboardFilterActivity.FilterType.AtHomeMovies);
    }

    @Override
    public Intent getAtHomeComingSoonFilterIntent() {
        return getFilterIntent(BillboardFilterActivity.FilterType.AtHomeComingSoon);
    }

    /**
     * The tab rows belong to the activity's layout rather than to any fragment; these getters hand
     * them out through the implemented listener interfaces.
     */
    @Override
    public TabLayout getMoviesTabLayout() {
        return moviesTabLayout;
    }

    @Override
    public TabLayout getTheatersTabLayout() {
        return theatersTabLayout;
    }

    @Override
    public TabLayout getTabAtHome() {
        return atHomeTabLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStyler.apply(this, false);

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_home);

        bnvHome = (BottomNavigationViewEx) findViewById(R.id.bnvHome);
        moviesTabLayout = findViewById(R.id.tlaMovies);
        theatersTabLayout = findViewById(R.id.tlaTheaters);
        atHomeTabLayout = findViewById(R.id.tlaAtHome);
        ablHome = findViewById(R.id.ablHome);
        tbaHomeActivity = findViewById(R.id.toolbar);
        tviPageTitle = (TextView) findViewById(R.id.tviPageTitle);
        fSearchView = findViewById(R.id.fsvSearch);
        tviFilter = findViewById(R.id.tviFilter);
        tviFilterNumber = findViewById(R.id.tviFilterNumber);
        adView = findViewById(R.id.ad_view);
        fixedAboveBottomViewLayout = findViewById(R.id.fixedAboveBottomViewLayout);

        // The ad view gets its activity here, before the rest of setup runs.
        adView.setActivity(this);

        // Makes the toolbar the support action bar, so that getSupportActionBar() in
        // setVisibilityToolbar refers to it. This must come before the setVisibilityToolbar call
        // in the show_account branch.
        setSupportActionBar(tbaHomeActivity);

        moviesFragment = MoviesFragment.newInstance();
        theatersFragment = TheatersFragment.newInstance();
        atHomeFragment = AtHomeFragment.newInstance();
        newsFragment = NewsFragment.newInstance();
        myMoviesFragment = MyMoviesFragment.newInstance();

        // This one transaction object receives every fragment call in onCreate, including those in
        // the show_account branch. fragmentTransaction.commit() is called only after all of them.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // All five fragments share the container mainContent, so which one is visible depends only
        // on the show and hide calls made on later transactions.
        fragmentTransaction.add(R.id.mainContent, atHomeFragment);
        fragmentTransaction.add(R.id.mainContent, theatersFragment);
        fragmentTransaction.add(R.id.mainContent, myMoviesFragment);
        fragmentTransaction.add(R.id.mainContent, newsFragment);
        fragmentTransaction.add(R.id.mainContent, moviesFragment);

        moviesTabLayout.setVisibility(View.VISIBLE);
        tviPageTitle.setText(getString(R.string.bottombar_movies));
        // getSelectedTabPosition returns -1 when the row has no selected tab, in which case the
        // filter views keep their layout visibility.
        if (moviesTabLayout.getSelectedTabPosition() == 0) {
            tviFilter.setVisibility(View.VISIBLE);
            tviFilterNumber.setVisibility(View.VISIBLE);
        }
        // News and My Movies are not hidden here. The click after the listener is registered
        // queues a second transaction whose case hides every fragment except the chosen one.
        fragmentTransaction.hide(theatersFragment);
        fragmentTransaction.hide(atHomeFragment);

        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            // A show_account extra starts on My Account, with the tab rows, filter, search and
            // every fragment hidden.
            if (getIntent().getBooleanExtra("show_account", false)) {
                // Shows the action bar for now; the My Account case run by the later click hides
                // it again.
                setVisibilityToolbar(true);
                moviesTabLayout.setVisibility(View.GONE);
                theatersTabLayout.setVisibility(View.GONE);
                setFilterVisible(false);

                tviPageTitle.setText(getString(R.string.bottombar_my_account));
                fragmentTransaction.hide(moviesFragment);
                fragmentTransaction.hide(theatersFragment);
                fragmentTransaction.hide(atHomeFragment);
                fragmentTransaction.hide(newsFragment);
                fragmentTransaction.hide(myMoviesFragment);
                // This click happens before the navigation listener is set, so none of its switch
                // cases run from it. The click after registration performs the actual My Account
                // setup.
                bnvHome.findViewById(R.id.bottomBarMyAccount).performClick();

                // Turning the gate off keeps any later setFilterVisible(true) from bringing the
                // filter views back on this screen.
                showFilter = false;
                setSearchViewVisible(false);
            } else {
                setSearchViewVisible(true);
            }
        } else {
            setSearchViewVisible(true);
        }

        // Once the listener is registered, onSearchClicked opens SearchActivity.
        fSearchView.setSearchListener(this);
        fSearchView.setup();

        // commit() schedules the transaction. The one committed by the click after registration is
        // queued behind it, so its show and hide calls take effect on top of these.
        fragmentTransaction.commit();

        // Each case shows its own tab's fragment and hides the other four. Keep all five listed
        // when adding or removing a tab.
        bnvHome.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    // Runs for every selection, including the programmatic clicks in onCreate.
                    // Returning true lets the bottom bar mark the item as selected.
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        FragmentTransaction fragmentTransaction =
                                getSupportFragmentManager().beginTransaction();

                        switch (item.getItemId()) {
                            case R.id.bottomBarMovies:
                                moviesTabLayout.setVisibility(View.VISIBLE);
                                theatersTabLayout.setVisibility(View.GONE);
                                atHomeTabLayout.setVisibility(View.GONE);
                                // setElevation exists only from API 21. Theaters uses elevation 0
                                // and every other tab uses 4.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getAblHome(HomeActivity.this).setElevation(4.0f);
                                }
                                // The chosen fragment builds the view placed above the bottom bar.
                                // updateFixedBottomView clears the container first, so the
                                // previous tab's view never stays behind.
                                updateFixedBottomView(
                                        getMoviesFragment(HomeActivity.this).createFixedBottomView(
                                                getFixedAboveBottomViewLayout(HomeActivity.this)));
                                getTviPageTitle(HomeActivity.this).setText(getString(R.string.bottombar_movies));
                                applyToolbarVisibility(HomeActivity.this, true);
                                applyToolbarColor(HomeActivity.this, R.attr.navigationBackground);

                                // onFragmentDisplayed runs before the transaction that shows the
                                // fragment has been committed.
                                getMoviesFragment(HomeActivity.this).onFragmentDisplayed();
                                fragmentTransaction.show(getMoviesFragment(HomeActivity.this));
                                fragmentTransaction.hide(getTheatersFragment(HomeActivity.this));
                                fragmentTransaction.hide(getAtHomeFragment(HomeActivity.this));
                                fragmentTransaction.hide(getNewsFragment(HomeActivity.this));
                                fragmentTransaction.hide(getMyMoviesFragment(HomeActivity.this));
                                // Movies is the only case that opens the filter gate; the filter
                                // views themselves change only when setFilterVisible is called.
                                setShowFilter(HomeActivity.this, true);
                                setSearchViewVisible(true);
                                break;
                            case R.id.bottomBarTheaters:
                                applyToolbarVisibility(HomeActivity.this, true);
                                moviesTabLayout.setVisibility(View.GONE);
                                theatersTabLayout.setVisibility(View.VISIBLE);
                                atHomeTabLayout.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Theaters is the one tab drawn with no app bar elevation.
                                    getAblHome(HomeActivity.this).setElevation(0f);
                                }
                                updateFixedBottomView(getTheatersFragment(HomeActivity.this)
                                        .createFixedBottomView(getFixedAboveBottomViewLayout(HomeActivity.this)));

                                getTviPageTitle(HomeActivity.this).setText(
                                        getString(R.string.bottombar_theaters));

                                getTheatersFragment(HomeActivity.this).onFragmentDisplayed();

                                applyToolbarColor(
                                        HomeActivity.this,
                                        R.attr.navigationBackground);
                                fragmentTransaction.hide(getMoviesFragment(HomeActivity.this));
                                fragmentTransaction.show(getTheatersFragment(HomeActivity.this));
                                fragmentTransaction.hide(getAtHomeFragment(HomeActivity.this));
                                fragmentTransaction.hide(getNewsFragment(HomeActivity.this));
                                fragmentTransaction.hide(getMyMoviesFragment(HomeActivity.this));
                                setShowFilter(HomeActivity.this, false);
                                setSearchViewVisible(true);
                                break;
                            case R.id.bottomBarDvd:
                                applyToolbarVisibility(
                                        HomeActivity.this, true);
                                moviesTabLayout.setVisibility(View.GONE);
                                theatersTabLayout.setVisibility(View.GONE);
                                atHomeTabLayout.setVisibility(View.VISIBLE);
                                updateFixedBottomView(
                                        getAtHomeFragment(HomeActivity.this).createFixedBottomView(
                                                getFixedAboveBottomViewLayout(HomeActivity.this)));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getAblHome(HomeActivity.this).setElevation(4.0f);
                                }
                                applyToolbarColor(
                                        HomeActivity.this,
                                        R.attr.navigationBackground);
                                getAtHomeFragment(HomeActivity.this).onFragmentDisplayed();
                                getTviPageTitle(HomeActivity.this)
                                        .setText(getString(R.string.bottombar_gonow));
                                fragmentTransaction.hide(getMoviesFragment(HomeActivity.this));
                                fragmentTransaction.hide(getTheatersFragment(HomeActivity.this));
                                fragmentTransaction.show(getAtHomeFragment(HomeActivity.this));
                                fragmentTransaction.hide(getNewsFragment(HomeActivity.this));
                                fragmentTransaction.hide(getMyMoviesFragment(HomeActivity.this));
                                setShowFilter(HomeActivity.this, false);
                                setSearchViewVisible(true);
                                break;
                            case R.id.bottomBarNews:
                                applyToolbarVisibility(
                                        HomeActivity.this, true);
                                moviesTabLayout.setVisibility(View.GONE);
                                theatersTabLayout.setVisibility(View.GONE);
                                atHomeTabLayout.setVisibility(View.GONE);
                                // News passes null, which leaves the container above the bottom
                                // bar empty. This case does not touch showFilter, so the gate
                                // keeps the value left by the previous tab.
                                updateFixedBottomView(null);
                                applyToolbarColor(
                                        HomeActivity.this,
                                        R.attr.primary);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getAblHome(HomeActivity.this).setElevation(4.0f);
                                }

                                getTviPageTitle(HomeActivity.this).setText(getString(R.string.bottombar_news));
                                getNewsFragment(HomeActivity.this).onFragmentDisplayed();
                                fragmentTransaction.hide(getMoviesFragment(HomeActivity.this));
                                fragmentTransaction.hide(getTheatersFragment(HomeActivity.this));
                                fragmentTransaction.hide(getAtHomeFragment(HomeActivity.this));
                                fragmentTransaction.show(getNewsFragment(HomeActivity.this));
                                fragmentTransaction.hide(getMyMoviesFragment(HomeActivity.this));
                                setSearchViewVisible(false);
                                break;

                            case R.id.bottomBarMyAccount:
                                moviesTabLayout.setVisibility(View.GONE);
                                theatersTabLayout.setVisibility(View.GONE);
                                atHomeTabLayout.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getAblHome(HomeActivity.this).setElevation(4.0f);
                                }
                                updateFixedBottomView(null);
                                applyToolbarColor(
                                        HomeActivity.this,
                                        R.attr.primary);
                                // My Account is the only tab that hides the action bar.
                                applyToolbarVisibility(HomeActivity.this, false);

                                getMyMoviesFragment(HomeActivity.this).onFragmentDisplayed();
                                fragmentTransaction.hide(getMoviesFragment(HomeActivity.this));
                                fragmentTransaction.hide(getTheatersFragment(HomeActivity.this));
                                fragmentTransaction.hide(getAtHomeFragment(HomeActivity.this));
                                fragmentTransaction.hide(getNewsFragment(HomeActivity.this));
                                fragmentTransaction.show(getMyMoviesFragment(HomeActivity.this));
                                setShowFilter(HomeActivity.this, false);
                                setSearchViewVisible(false);
                        }
                        // commitAllowingStateLoss does not throw if the selection arrives after
                        // the activity state has been saved; in that case the change can be lost
                        // when the state is restored.
                        fragmentTransaction.commitAllowingStateLoss();
                        return true;
                    }
                });

        // The listener is now registered, so this click runs the My Account case for a
        // show_account launch and the Movies case otherwise. That case sets the initial title,
        // elevation, bottom view and search visibility.
        bnvHome.findViewById(getIntent().getBooleanExtra("show_account", false)
                ? R.id.bottomBarMyAccount : R.id.bottomBarMovies).performClick();

        // The presenter receives this activity and repositories from Injection and is started at
        // once. It has to exist before manageAppLink runs below, because the enabletestads link
        // calls into it.
        mainActionListener = new MainActionPresenter(
                this,
                Injection.providePreferencesRepository(this),
                Injection.provideLocationRepository(),
                Injection.provideUserRepository(),
                Injection.provideAdsRepository(),
                Injection.provideConfigRepository());

        mainActionListener.start();

        manageAppLink();


        // Runs after setup() so that the search view starts inactive.
        fSearchView.setActive(false);

        // Assigned last in onCreate. tryStreamingOnBoarding reads it from onResume, which always
        // follows onCreate.
        onBoardingManager = UserPreferencesProvider.getInstance().getUserPreferencesDAO(this);
    }

    /**
     * Hiding is unconditional. Showing needs three things at once: the first movies tab selected,
     * the showFilter gate open, and the first bottom menu item checked. For example, after
     * switching to Theaters the gate is false, so a call with true changes nothing.
     */
    public void setFilterVisible(boolean visible) {
        if (visible) {
            if (moviesTabLayout.getSelectedTabPosition() == 0 && showFilter && bnvHome.getMenu().getItem(0).isChecked() == true) {
                tviFilter.setVisibility(View.VISIBLE);
                tviFilterNumber.setVisibility(View.VISIBLE);
            }
        } else {
            tviFilter.setVisibility(View.GONE);
            tviFilterNumber.setVisibility(View.GONE);
        }
    }

    public void setSearchViewVisible(boolean isVisible) {
        if (isVisible) {
            fSearchView.setVisibility(View.VISIBLE);
        } else {
            fSearchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestLogin(Function1<? super Boolean, Unit> callback) {
        loginCallback = callback;
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        manageAppLink();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isFade){
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActionListener.onResume();

        // A movie id received through the app link opens the rating screen
        boolean ratingOpened = this.movieId != null;
        // movieId is cleared before the rating screen starts, so coming back from it does not open
        // it a second time.
        if (ratingOpened) {
            Intent intent = new Intent(this, RateMovieActivity.class);
            intent.putExtra("movieId", this.movieId);
            this.movieId = null;
            startActivityForResult(intent, RATE_MOVIE_ACTIVITY_REQUEST_CODE);
        }

        // The fragment under the selected bottom item is told again on every resume, including the
        // return from another activity.
        int itemid = bnvHome.getSelectedItemId();
        notifyFragmentDisplayed(itemid);

        // The filter badge is reset on each resume from the static FilterCounter.count.
        tviFilterNumber.setText(String.valueOf(FilterCounter.count));

        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        // Removing the previous listener before adding the new one keeps exactly one listener from
        // this class on the movies tab row.
        moviesTabLayout.removeOnTabSelectedListener(moviesTabSelectedListener);
        moviesTabSelectedListener = onTabSelectedListener;
        moviesTabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // The onboarding screen is not started on a resume that already launched the rating
        // screen; it is tried again on a later resume.
        if (!ratingOpened) {
            tryStreamingOnBoarding();
        }
    }

    /**
     * Informational dialog with only an OK button; no listener is given, so nothing runs when it
     * closes.
     */
    private void showEnableTestAdDialog(boolean enableTestAd) {
        String title = getString(R.string.test_mode_title);
        String message = getString(enableTestAd ? R.string.test_mode_enabled : R.string.test_mode_disabled);
        DialogBuilder.with(this).show(title, message, getString(R.string.txt_ok), null, null);
    }

    /**
     * Acts only when the link's scheme equals the app code, ignoring case, and a host is present.
     * For "<appcode>://movieReview/123" the first path segment "123" becomes movieId, and the
     * rating screen opens at the next onResume. For enabletestads, a missing op enables test ads,
     * op=true enables them, and any other value, including "TRUE", disables them, because that
     * comparison is case-sensitive.
     */
    private void manageAppLink() {
        Uri data = getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            if (scheme != null && host != null && scheme
                    .equalsIgnoreCase(new ConstantRequestImpl().getAppCode())) {
                if (host.equalsIgnoreCase("movieReview")) {
                    if (!data.getPathSegments().isEmpty()) {
                        this.movieId = data.getPathSegments().get(0);
                    }
                } else if (host.equalsIgnoreCase("enabletestads")) {
                    String op = data.getQueryParameter("op");
                    boolean enableTestAd = op != null ? op.equals("true") : true;
                    mainActionListener.setTestAdsEnabled(enableTestAd);
                    showEnableTestAdDialog(enableTestAd);
                }
            }
        }
    }

    @Override
    public void onCityPickerRequested() {
        // A RESULT_OK answer from the city screen reaches the presenter through handleCityUpdated;
        // other result codes are ignored.
        openCitySettings();
    }

    public void openCitySettings() {
        Intent cityActivity = new Intent(this, CityActivity.class);
        startActivityForResult(cityActivity, CITY_PICKER_REQUEST_CODE);
    }

    @Override
    public void openFeedback() {
        // Opens the feedback URL resource with feedbackintercept=app added as a query parameter,
        // titled with the profile feedback string.
        SimpleWebViewActivity
                .start(this,
                        getString(R.string.url_feedback) + "?feedbackintercept=app",
                        getString(R.string.txt_profile_feedback), null);

    }

    @Override
    public void openMovieDetail(Movie movie, boolean isTicketing) {
        MovieActivity.startMovie(this, movie, isTicketing, false);
    }

    @Override
    public void openMovieDetailWithExtra(Movie movie, boolean isTicketing) {
        MovieActivity.startMovie(this, movie, isTicketing, true);
    }

    @Override
    public void openMovie(Movie movie) {
        MovieActivity.startMovie(this, movie);
    }

    @Override
    public void openMyAccount() {
        Intent intent = new Intent(this, MyAccountActivity.class);
        startActivity(intent);
    }

    @Override
    public void openNewsArticle(String id, String urlNews) {
        Intent intent = new Intent(this, NewsWebViewActivity.class);
        intent.putExtra("newId", id);
        intent.putExtra("url", urlNews);
        startActivity(intent);
    }

    @Override
    public void openTheaterDetail(String id, String name) {
        Intent intent = new Intent(this, TheaterDetailActivity.class);
        intent.putExtra("theaterId", id);
        intent.putExtra("theaterName", name);
        startActivity(intent);
    }

    @Override
    public void openOpeningScreen() {
        Intent intent = new Intent(this, OpeningActivity.class);
        startActivity(intent);
    }

    public void openSearch() {
        Intent searchNow = new Intent(this, SearchActivity.class);
        searchNow.putExtra("screenName", "");
        startActivity(searchNow);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0){
            return;
        }

        if (requestCode == LOGIN_REQUEST_CODE) {
            if (null != this.loginCallback) {
                this.loginCallback.invoke(resultCode == RESULT_OK);
            }
        } else if (requestCode == CITY_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                handleCityUpdated();
            }
        } else if (requestCode == RATE_MOVIE_ACTIVITY_REQUEST_CODE) {
            //do nothing
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void showLikeAppDialog(final LikeAppCallback callback) {
        final DialogHelper dialog = DialogBuilder.with(this);
        dialog.show(getString(R.string.appName),
                getString(R.string.like_app).replace("#", getString(R.string.appName)),
                getString(R.string.txt_yes),
                getString(R.string.txt_no),
                new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        callback.onAnswer(true);

                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                        callback.onAnswer(false);
                    }
                });
    }

    @Override
    public void showRateAppDialog(final RateAppCallback callback) {
        final DialogHelper dialog = DialogBuilder.with(this);
        dialog.show(getString(R.string.appName), getString(R.string.rater_request_review),
                getString(R.string.rater_send_feedback),
                getString(R.string.rater_not_now),
                new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        callback.onSendFeedback();
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                });
    }

    private void handleCityUpdated() {
        mainActionListener.onCityUpdated();
    }

    @Override
    public void onLoadError() {
        // Nothing to do!
    }

    @Override
    public void onLoadComplete() {
        // Nothing to do!
    }

    @Override
    public void onSearchClicked() {
        openSearch();
    }

    /**
     * Returns the same layout that updateFixedBottomView fills, so callers who add views to it
     * share it with the per-tab fixed view.
     */
    @Override
    public ViewGroup getBottomViewContainer() {
        return fixedAboveBottomViewLayout;
    }

    @Override
    public void updateFixedBottomView(View view) {

        // Clearing first means the container holds at most one view at a time, and passing null
        // simply empties it.
        fixedAboveBottomViewLayout.removeAllViews();
        if (view != null) {
            fixedAboveBottomViewLayout.addView(view);
        }
    }

    /**
     * These static helpers take the activity explicitly and are what the anonymous navigation
     * listener uses via HomeActivity.this. setShowFilter returns the value it stored.
     */
    public static boolean setShowFilter(HomeActivity homeActivity, boolean isVisible) {
        homeActivity.showFilter = isVisible;
        return isVisible;
    }

    public static void applyToolbarColor(HomeActivity context, int color) {
        context.setToolbarColor(color);
    }

    public static void applyToolbarVisibility(HomeActivity context, Boolean visibility) {
        context.setVisibilityToolbar(visibility);
    }

    public static AppBarLayout getAblHome(HomeActivity context) {
        return context.ablHome;
    }

    public static LinearLayout getFixedAboveBottomViewLayout(HomeActivity context) {
        return context.fixedAboveBottomViewLayout;
    }

    public static BottomNavigationViewEx getBnvHome(HomeActivity context) {
        return context.bnvHome;
    }

    public static TextView getTviPageTitle(HomeActivity context) {
        return context.tviPageTitle;
    }

    public static TheatersFragment getTheatersFragment(HomeActivity context) {
        return context.theatersFragment;
    }

    public static MoviesFragment getMoviesFragment(HomeActivity context) {
        return context.moviesFragment;
    }

    public static MyMoviesFragment getMyMoviesFragment(HomeActivity context) {
        return context.myMoviesFragment;
    }

    public static AtHomeFragment getAtHomeFragment(HomeActivity context) {
        return context.atHomeFragment;
    }

    public static NewsFragment getNewsFragment(HomeActivity context) {
        return context.newsFragment;
    }

    /**
     * The flag is stored before the screen launches, so the streaming onboarding appears at most
     * once for as long as that preference persists.
     */
    private void tryStreamingOnBoarding() {
        if (!onBoardingManager.isStreamingOnBoardingShown()) {
            onBoardingManager.markStreamingOnBoardingShown();
            OnBoardingStreamingActivity.launch(this);
        }
    }

    @Override
    public void refreshFragments() {
        moviesFragment.refresh();
        theatersFragment.refresh();
        atHomeFragment.refresh();
        newsFragment.refresh();
        myMoviesFragment.refresh();
    }

    /**
     * Mirrors the navigation switch for the onFragmentDisplayed calls only; an id with no matching
     * case notifies nothing.
     */
    private void notifyFragmentDisplayed(int itemId) {
        switch (itemId) {
            case R.id.bottomBarMovies:
                moviesFragment.onFragmentDisplayed();
                break;
            case R.id.bottomBarTheaters:
                theatersFragment.onFragmentDisplayed();
                break;
            case R.id.bottomBarNews:
                newsFragment.onFragmentDisplayed();
                break;
            case R.id.bottomBarDvd:
                atHomeFragment.onFragmentDisplayed();
                break;
            case R.id.bottomBarMyAccount:
                myMoviesFragment.onFragmentDisplayed();
                break;
        }
    }

    /**
     * Callers pass theme attribute ids such as R.attr.primary. ActivityStyler.resolveColor
     * converts the id into the colour value that setBackgroundColor needs.
     */
    private void setToolbarColor(int colorResId) {
        tbaHomeActivity.setBackgroundColor(ActivityStyler.resolveColor(this, colorResId));
    }

    /**
     * The Boolean must not be null, because the negation unboxes it. The action bar here is the
     * toolbar installed in onCreate.
     */
    private void setVisibilityToolbar(Boolean isVisible) {
        if (!isVisible) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    @Override
    public void applyPlatform(Platform platform) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean bottomBarAnimated;
                bottomBarAnimated = platform == Platform.Android ? true : false;

                getBnvHome(HomeActivity.this).setShiftingEnabled(bottomBarAnimated);
                getBnvHome(HomeActivity.this).setItemShiftingEnabled(bottomBarAnimated);
                getBnvHome(HomeActivity.this).setAnimationEnabled(bottomBarAnimated);

                bottomBarAnimated = platform == Platform.Android ? true : false;

                getBnvHome(HomeActivity.this).setShiftingEnabled(bottomBarAnimated);
                getBnvHome(HomeActivity.this).setAnimationEnabled(bottomBarAnimated);
            }


        });
    }

    private void rankear() {
    }

    @Override
    public void onMessageReceived(String message) {

    }
}
