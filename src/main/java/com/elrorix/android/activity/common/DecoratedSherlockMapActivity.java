/*
 * Gives Maps v1 screens a lazily created ActionBarSherlock wrapper and an ActivityDecoration with
 * the dialog, top-level and third-party tracking decorators. Each platform lifecycle, key, title,
 * state and content-view callback is passed to the wrapper, and lifecycle steps also go to the
 * decorators. Menus take two steps: the final platform menu callbacks hand the menu to
 * ActionBarSherlock, which calls back the panel listener methods. Those pass only options-panel
 * calls to the Sherlock-typed overloads that subclasses override. Dialog ids go to the
 * DialogDecorator first, with the platform as fallback.
 */
package com.elrorix.android.activity.common;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.decorator.ActivityDecoration;
import com.elrorix.android.activity.decorator.ActivityDecorator;
import com.elrorix.android.activity.decorator.DialogDecorator;
import com.elrorix.android.activity.decorator.ThirdPartyTrackingDecorator;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.view.DialogBuilder;
import com.google.android.maps.MapActivity;

/**
 * Base of the ActionBarSherlock map pages (Maps v1): a MapActivity with the decorators and action
 * bar helpers of DecoratedSherlockActivity. The bar is attached through ActionBarSherlock.wrap, as
 * SherlockActivity does; Up goes to the main screen.
 */
@SuppressWarnings("deprecation")
public abstract class DecoratedSherlockMapActivity extends MapActivity implements DialogDecoratedActivity,
        ActionBarSherlock.OnCreatePanelMenuListener, ActionBarSherlock.OnPreparePanelListener,
        ActionBarSherlock.OnMenuItemSelectedListener {

    protected DialogDecorator dialogDecorator;
    protected TopLevelDecorator topLevelDecorator;
    protected ThirdPartyTrackingDecorator thirdPartyTrackingDecorator;
    /**
     * Created in onCreate, so a subclass calling addDecorator before super.onCreate would find it
     * null.
     */
    private ActivityDecoration mDecorator;
    private ActionBarSherlock mSherlock;

    /**
     * Created on first use, which may be a setContentView from a subclass's onCreate, well before
     * onPostCreate; every later call returns the same instance.
     */
    protected final ActionBarSherlock getSherlock() {
        if (mSherlock == null) {
            mSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
        }
        return mSherlock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the startup tasks finish before the platform or any
        // decorator sets the screen up.
        StartupTaskManager.instance().runSecondaryAppProcTasks(this);
        super.onCreate(savedInstanceState);
        BootstrapActivity.setTrackingOrigin(this, getIntent());

        // Only decorators added before mDecorator.onCreate() get onCreate; one added later by a
        // subclass receives the lifecycle calls from onPostCreate on.
        mDecorator = new ActivityDecoration();
        addDecorator(dialogDecorator = new DialogDecorator(this));
        addDecorator(topLevelDecorator = new TopLevelDecorator(this));
        addDecorator(thirdPartyTrackingDecorator = new ThirdPartyTrackingDecorator(this));
        mDecorator.onCreate();
    }

    protected void addDecorator(ActivityDecorator decorator) {
        mDecorator.addDecorator(decorator);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // ActionBarSherlock gets post-create before the platform, while the decorators, here and
        // in every lifecycle method, run after the platform callback.
        getSherlock().dispatchPostCreate(savedInstanceState);
        super.onPostCreate(savedInstanceState);
        mDecorator.onPostCreate();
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
        getSherlock().dispatchPostResume();
        mDecorator.onPostResume();
    }

    @Override
    protected void onPause() {
        // On the way down, ActionBarSherlock is told before the platform; on the way up (onStart,
        // onResume, onPostResume), the platform runs first.
        getSherlock().dispatchPause();
        super.onPause();
        mDecorator.onPause();
    }

    @Override
    protected void onStop() {
        getSherlock().dispatchStop();
        super.onStop();
        mDecorator.onStop();
    }

    @Override
    protected void onDestroy() {
        getSherlock().dispatchDestroy();
        super.onDestroy();
        mDecorator.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getSherlock().dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        getSherlock().dispatchTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getSherlock().dispatchSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getSherlock().dispatchRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: when ActionBarSherlock consumes the key, super never sees it.
        return getSherlock().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void setContentView(int layoutResId) {
        // None of the three overloads calls super, so content always passes through
        // ActionBarSherlock, which installs its action bar with it.
        getSherlock().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getSherlock().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSherlock().setContentView(view, params);
    }

    public ActionBar getSupportActionBar() {
        return getSherlock().getActionBar();
    }

    /*
     * Menus: the platform callbacks go to ActionBarSherlock, which calls back the Sherlock ones.
     */
    @Override
    public void invalidateOptionsMenu() {
        getSherlock().dispatchInvalidateOptionsMenu();
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Final, so the platform menu always goes through ActionBarSherlock; subclasses override
        // the Sherlock Menu overloads instead.
        return getSherlock().dispatchCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return getSherlock().dispatchPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return getSherlock().dispatchOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, android.view.Menu menu) {
        return getSherlock().dispatchMenuOpened(featureId, menu) || super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, android.view.Menu menu) {
        getSherlock().dispatchPanelClosed(featureId, menu);
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Any feature other than the options panel returns false without building a menu. Because
        // menu is a Sherlock Menu, the call resolves to the overridable overload below, not the
        // final platform one.
        return featureId == Window.FEATURE_OPTIONS_PANEL && onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onOptionsItemSelected(item);
    }

    /**
     * The default adds no items but returns true, so the menu is still shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the Up button that createActionBar turns on. It always leads to the main
        // screen's intent. Other items return false, so a subclass handles them after calling
        // super.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, BootstrapActivity.getMainIntent(this));
            return true;
        }
        return false;
    }

    /**
     * Shows Up and hides the title until setActionBarTitle turns it back on.
     */
    protected void createActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Title display is switched back on because createActionBar turns it off.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    protected void setActionBarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(resId);
    }

    @Override
    public void showDialog(int id, DialogBuilder.DialogListener listener) {
        // The decorator rebuilds and shows the managed dialog, and the listener gets its next
        // button click.
        dialogDecorator.showDialog(id, listener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids the dialog decorator does not build fall back to the platform.
        Dialog d = dialogDecorator.onCreateDialog(id);
        if (d == null) {
            d = super.onCreateDialog(id);
        }
        return d;
    }
}
