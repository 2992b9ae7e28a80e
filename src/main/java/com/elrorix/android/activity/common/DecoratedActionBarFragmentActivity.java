/*
 * Base AppCompat activity that hands most of its behaviour to decorators collected in an
 * ActivityDecoration. onCreate builds the dialog, top-level, search, sliding-menu and tracking
 * decorators, and each lifecycle callback forwards to the decoration after the superclass call.
 * Back presses, key events and the home button reach the sliding menu first. The options menu is
 * inflated from one of three resources, and its items open search, settings or a share chooser.
 * Returning from request 10100 may load a trailer interstitial ad.
 */
package com.elrorix.android.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elrorix.android.activity.decorator.ActionBarSearchDecorator;
import com.elrorix.android.activity.decorator.ActivityDecoration;
import com.elrorix.android.activity.decorator.ActivityDecorator;
import com.elrorix.android.activity.decorator.DialogDecorator;
import com.elrorix.android.activity.decorator.SlidingMenuDecorator;
import com.elrorix.android.activity.decorator.ThirdPartyTrackingDecorator;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.activity.phone.SearchFragmentActivity;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.DfpInterstitialAd;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.ResourceHelper;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.SettingsPage;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.MovieDao;

public abstract class DecoratedActionBarFragmentActivity extends AppCompatActivity implements ActionBarCommon, DialogDecoratedActivity {

    /**
     * Each decorator field is assigned inside an addDecorator call in onCreate, so it is null
     * before then and subclasses can reach each decorator directly afterwards.
     */
    protected SlidingMenuDecorator slidingMenuDecorator;
    protected ActionBarSearchDecorator actionbarSearchDecorator;
    protected DialogDecorator dialogDecorator;
    protected TopLevelDecorator topLevelDecorator;
    protected ThirdPartyTrackingDecorator thirdPartyTrackingDecorator;
    private ActivityDecoration mDecorator;
    private ElrorixComponent mElrorixComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup tasks are requested before super.onCreate, which is where the platform restores
        // any saved fragments.
        StartupTaskManager.instance().runSecondaryAppProcTasks(this);
        super.onCreate(savedInstanceState);

        mElrorixComponent = DiWrap.elrorixComponent(this);

        BootstrapActivity.setTrackingOrigin(this, getIntent());

        mDecorator =  new ActivityDecoration();

        addDecorator(dialogDecorator = new DialogDecorator(this));
        addDecorator(topLevelDecorator = new TopLevelDecorator(this));
        addDecorator(actionbarSearchDecorator = new ActionBarSearchDecorator(this));
        // isSlidingMenuEnabled() and isCustomToolbar() are evaluated here, while a subclass's
        // onCreate is still inside its super call. Overrides must not depend on fields that the
        // subclass sets later in its own onCreate.
        addDecorator(slidingMenuDecorator = new SlidingMenuDecorator(this, isSlidingMenuEnabled(), isCustomToolbar()));
        addDecorator(thirdPartyTrackingDecorator = new ThirdPartyTrackingDecorator(this));
        //decorators
        mDecorator.onCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //decorators
        mDecorator.onPostCreate();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the activity is finishing or the top-level decorator reports
        // stopping. Otherwise the sliding menu may consume it, and only an unconsumed back reaches
        // the platform.
        if (!isActivityFinishing()) {
            //process menu
            boolean isProcessed = slidingMenuDecorator.onBackPressed();
            //process system back
            if (!isProcessed) {
                super.onBackPressed();
            }
        }
    }

    protected void addDecorator(ActivityDecorator decorator) {
        mDecorator.addDecorator(decorator);
    }

    protected void removeDecorator(ActivityDecorator decorator) {
        mDecorator.removeDecorator(decorator);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mDecorator.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mDecorator.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        mDecorator.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mDecorator.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mDecorator.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDecorator.onDestroy();
    }

    @Override
    public void showDialog(int id, DialogBuilder.DialogListener l) {
        dialogDecorator.showDialog(id, l);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog decorator gets the first chance at each id, and a null result falls back to
        // the platform's own creation for that id.
        Dialog d = dialogDecorator.onCreateDialog(id);
        if (d == null) {
            d = super.onCreateDialog(id);
        }
        return d;
    }

    /*
     * ActionBar
     */
    protected void createActionBar() {
        // An action bar must be present. The title stays hidden until a setActionBarTitle overload
        // shows it, and the home button is enabled only when the sliding menu is on.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (slidingMenuDecorator.isEnabled()) {
            actionBar.setHomeButtonEnabled(true);
        }
    }

    protected void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    protected void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
    }

    @Override
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    public void setActionBarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(resId);
    }

    /*
     * OptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMenuEnabled()) {
            int menuToInflate;
            // One of three menu resources is chosen: the first when the enabled sliding menu
            // expects a limited menu, the second for top-level activities, the third otherwise.
            if (slidingMenuDecorator.isEnabled() && slidingMenuDecorator.getSlidingMenuController().isExpectingLimitedMenu()  ) {
                menuToInflate = 2131755018;
            } else if (isTopLevel()) {
                menuToInflate = 2131755012;
            } else {
                menuToInflate = 2131755020;
            }

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menuToInflate, menu);

            // The item whose selection opens SearchFragmentActivity is removed, and the search
            // decorator then builds its collapsible search into the menu.
            menu.removeItem(2131690403);
            actionbarSearchDecorator.createCollapsibleSearch(menu);
        }

        // Returns true even when isMenuEnabled() is false, so the menu is still shown, just with
        // no items inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; any other id returns whatever the superclass returns.
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With the sliding menu enabled, home toggles it; otherwise it navigates up to the
                // main intent from BootstrapActivity.
                if (slidingMenuDecorator.isEnabled()) {
                    slidingMenuDecorator.getSlidingMenuController().toggle();
                } else {
                    NavUtils.navigateUpTo(this, BootstrapActivity.getMainIntent(this));
                }
                break;
            case 2131690403:
                Intent intent = new Intent(this, SearchFragmentActivity.class);
                startActivity(intent);
                break;
            case 2131690405:
                intent = new Intent(this, SettingsPage.class);
                startActivity(intent);
                break;
            case 2131690406:
                startActivity(Intent.createChooser(createShareIntent(), "Share via"));
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //try sliding menu first
        if (slidingMenuDecorator.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10100 can trigger a postitial ad, and only when the trailer arbiter allows
        // it. postitialShown() is recorded before the ad loads. The ad targets the movie whose id
        // the trailer page returns.
        if (requestCode == 10100) {
            if (AdsArbiter.trailer().shouldShowPostitial()) {
                AdsArbiter.trailer().postitialShown();
                // A null result intent passes a null movie, and an intent without the extra looks
                // up movie id 0.
                DfpInterstitialAd.trailer().loadAd(this, data == null ? null
                        : MovieDao.getMovie(data.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0)));
            }
        }
    }

    /*
     * Utilities
     */
    protected Intent createShareIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is a string resource formatted with ApiBuilder.mobileUpsell() as its
        // argument.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(2131231104, ApiBuilder.mobileUpsell()));
        return shareIntent;
    }

    /**
     * @return if activity is finishing or under decorator delay
     */
    protected boolean isActivityFinishing() {
        // Besides the platform flag, this is also true while the top-level decorator reports
        // stopping, which is how onBackPressed ignores back during that delay.
        if (isFinishing()) {
            return true;
        }
        TopLevelDecorator decorator = getTopLevelDecorator();
        return decorator.isStopping();
    }

    /**
     * @return if side menu enabled
     */
    protected boolean isSlidingMenuEnabled() {
        // Needs both the app-wide side-menu flag and a boolean theme attribute that reads as false
        // when the theme does not set it.
        return ElrorixApplication.isSideMenuEnabled()
                && new ResourceHelper(this).getStyledAttributesBoolean(2130772082, false);
    }

    /**
     * @return if menu controller enabled
     */
    protected boolean isMenuEnabled() {
        return true;
    }

    /**
     * @return if activity on top-level stack
     */
    protected boolean isTopLevel() {
        // Hook for subclasses: returning true selects the second menu resource unless the sliding
        // menu asks for the limited one.
        return false;
    }

    /**
     * @return if action bar is custom (false by default)
     */
    protected boolean isCustomToolbar() {
        return false;
    }

    /**
     * @return elevation if enabled, 0 for pre lollipop
     */
    public float getToolbarElevation() {
        // Reads the toolbar's elevation only when F.API_LEVEL_21 is true and the sliding menu
        // decorator has a toolbar; in every other case it returns 0.
        return F.API_LEVEL_21 && slidingMenuDecorator.getToolbar() != null
            ? slidingMenuDecorator.getToolbar().getElevation()
            : 0f;
    }

    /**
     * @return activity managing decorator
     */
    public TopLevelDecorator getTopLevelDecorator() {
        return topLevelDecorator;
    }

    /**
     * Null until onCreate has run.
     */
    protected ElrorixComponent components() {
        return mElrorixComponent;
    }
}
