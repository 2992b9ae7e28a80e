/*
 * Runs the app's secondary startup tasks before the platform's onCreate, binds the DI component
 * and the tracking origin, and then registers the dialog, top-level and third-party tracking
 * decorators in one ActivityDecoration before forwarding onCreate to it. Every later lifecycle
 * callback calls super first and then forwards to the same decoration. Dialog requests go to
 * dialogDecorator, and the platform builds any id it does not know. Until onCreate has run, the
 * decorator fields and components() are null.
 */
package com.elrorix.android.activity.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.decorator.ActivityDecoration;
import com.elrorix.android.activity.decorator.ActivityDecorator;
import com.elrorix.android.activity.decorator.DialogDecorator;
import com.elrorix.android.activity.decorator.ThirdPartyTrackingDecorator;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.view.DialogBuilder;

/**
 * Base of the ActionBarSherlock pages: the dialog, top-level and tracking decorators of
 * DecoratedFragmentActivity, with the action bar helpers; Up goes to the main screen.
 */
public abstract class DecoratedSherlockActivity extends SherlockActivity implements DialogDecoratedActivity {

    /**
     * Assigned in onCreate as each decorator is added, so subclasses can call into a particular
     * decorator directly.
     */
    protected DialogDecorator dialogDecorator;
    protected TopLevelDecorator topLevelDecorator;
    protected ThirdPartyTrackingDecorator thirdPartyTrackingDecorator;
    private ActivityDecoration mDecorator;
    private ElrorixComponent mElrorixComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed ahead of super.onCreate, so the tasks run before anything else in this page's
        // creation.
        StartupTaskManager.instance().runSecondaryAppProcTasks(this);
        super.onCreate(savedInstanceState);

        mElrorixComponent = DiWrap.elrorixComponent(this);
        // Takes the intent the page was started with, so the origin is set before any decorator
        // runs.
        BootstrapActivity.setTrackingOrigin(this, getIntent());

        mDecorator = new ActivityDecoration();
        addDecorator(dialogDecorator = new DialogDecorator(this));
        addDecorator(topLevelDecorator = new TopLevelDecorator(this));
        addDecorator(thirdPartyTrackingDecorator = new ThirdPartyTrackingDecorator(this));
        // This is sent only after all three decorators are in place, so every one of them receives
        // onCreate.
        mDecorator.onCreate();
    }

    /**
     * A decorator added after onCreate gets no onCreate call from here.
     */
    protected void addDecorator(ActivityDecorator decorator) {
        mDecorator.addDecorator(decorator);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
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
        // Decorators receive onDestroy after the platform has already torn the activity down.
        mDecorator.onDestroy();
    }

    @Override
    public void showDialog(int id, DialogBuilder.DialogListener listener) {
        dialogDecorator.showDialog(id, listener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids the dialog decorator does not build fall back to the platform.
        Dialog d = dialogDecorator.onCreateDialog(id);
        // A null result means the decorator does not build this id.
        if (d == null) {
            d = super.onCreateDialog(id);
        }
        return d;
    }

    /**
     * Shows Up and hides the title until setActionBarTitle turns it back on.
     */
    protected void createActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    protected void hideActionBar() {
        getSupportActionBar().hide();
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // The title must be switched back on here, because createActionBar turned it off.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    protected void setActionBarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up always returns to the main screen's intent, whatever parent the page declares.
            NavUtils.navigateUpTo(this, BootstrapActivity.getMainIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    protected ElrorixComponent components() {
        return mElrorixComponent;
    }
}
