/*
 * Lighter base FragmentActivity with no action bar. onCreate attaches dialog, top-level and
 * tracking decorators to an ActivityDecoration, and the lifecycle callbacks forward to it after
 * the superclass call. Dialog requests by id go to the dialog decorator. The top-level decorator
 * is exposed so BaseFragment.isFinishing can treat a stopping decorator as finishing.
 */
package com.elrorix.android.activity.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrorix.android.activity.decorator.ActivityDecoration;
import com.elrorix.android.activity.decorator.ActivityDecorator;
import com.elrorix.android.activity.decorator.DialogDecorator;
import com.elrorix.android.activity.decorator.ThirdPartyTrackingDecorator;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.view.DialogBuilder;

public abstract class DecoratedFragmentActivity extends FragmentActivity implements DialogDecoratedActivity {

    /**
     * Assigned inside the addDecorator calls in onCreate, so they are null before then and
     * subclasses reach each decorator directly afterwards.
     */
    protected DialogDecorator dialogDecorator;
    protected TopLevelDecorator topLevelDecorator;
    protected ThirdPartyTrackingDecorator thirdPartyTrackingDecorator;
    private ActivityDecoration mDecorator;
    private ElrorixComponent mElrorixComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in the action-bar variant, startup tasks are requested before super.onCreate restores
        // any fragments.
        StartupTaskManager.instance().runSecondaryAppProcTasks(this);
        super.onCreate(savedInstanceState);

        mElrorixComponent = DiWrap.elrorixComponent(this);

        // Subclasses can add further decorators only after super.onCreate, once this decoration
        // exists.
        mDecorator =  new ActivityDecoration();

        addDecorator(dialogDecorator = new DialogDecorator(this));
        addDecorator(topLevelDecorator = new TopLevelDecorator(this));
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

    protected void addDecorator(ActivityDecorator decorator) {
        mDecorator.addDecorator(decorator);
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
        // The decorator gets the first chance, and a null result falls back to the platform's
        // creation for that id.
        Dialog d = dialogDecorator.onCreateDialog(id);
        if (d == null) {
            d = super.onCreateDialog(id);
        }
        return d;
    }

    /**
     * @return activity managing decorator
     */
    public TopLevelDecorator getTopLevelDecorator() {
        return topLevelDecorator;
    }

    /**
     * Returns null until onCreate has run.
     */
    protected ElrorixComponent components() {
        return mElrorixComponent;
    }
}
