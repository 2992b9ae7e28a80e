/*
 * Base list activity that passes its lifecycle events to a list of decorators and runs an
 * image-loading task while the activity is resumed. onCreate builds the decorator list with a
 * DialogDecorator and forwards onCreate, while onResume, onPause and onDestroy forward to every
 * decorator in the list at that time. Dialog creation asks the dialog decorator first and falls
 * back to the framework. The action bar home item navigates up to the main screen.
 */
package net.elrorix.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.decorator.ActivityDecorator;
import com.elrorix.android.activity.decorator.DialogDecorator;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.utils.ImageTask;
import com.elrorix.android.utils.ImageTaskImpl;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.DialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;

/**
 * Base Activity class containing common code used across the application.
 */
public class ElrorixListActivity extends SherlockListActivity implements ImageTask {
    private final String className = getClass().getSimpleName();

    /**
     * Created on resume if absent and cleared on destroy; subclasses fill it.
     */
    protected HashMap<String, Movie> mMovieHash;
    private ImageTaskImpl mImageTask;
    private Collection<ActivityDecorator> decorators;
    protected DialogDecorator dialogDecorator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list exists only once this runs, so addDecorator works only after super.onCreate;
        // decorators a subclass adds afterwards miss this onCreate loop but still receive later
        // events.
        this.decorators = new ArrayList<ActivityDecorator>();
        this.addDecorator(this.dialogDecorator = new DialogDecorator(this));
        
        for (ActivityDecorator decorator : this.decorators) {
            decorator.onCreate();
        }
    }
    
    protected void addDecorator(ActivityDecorator decorator) {
        this.decorators.add(decorator);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.w("FlxMain", "Low memory!");
        ProfileDao.clearBitmapCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "ElrorixListActivity.onResume");
        // Decorators resume after the superclass and before the movie map and image task are set
        // up.
        for (ActivityDecorator decorator : this.decorators) {
            decorator.onResume();
        }

        if (mMovieHash == null) {
            mMovieHash = new HashMap<String, Movie>();
        }
        // Started only if absent, so repeated resumes keep a single task; onPause stops it and
        // clears the field.
        if (mImageTask == null) {
            Logger.d("FlxMain", className + ".onResume start ImageTask");
            mImageTask = new ImageTaskImpl();
            mImageTask.startTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityDecorator decorator : this.decorators) {
            decorator.onPause();
        }
        
        if (mImageTask != null) {
            mImageTask.stopTask();
            mImageTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The superclass is destroyed before the decorators here, the reverse of the ad cleanup
        // order in the tabbed base class.
        super.onDestroy();
        for (ActivityDecorator decorator : this.decorators) {
            decorator.onDestroy();
        }

        mMovieHash = null;
    }

    /**
     * The default order is LIFO; orders are dropped while no image task is running.
     */
    public void orderImage(ImageOrder io) {
        orderImageLifo(io);
    }

    public void orderImageLifo(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImageLifo(io);
        }
    }

    public void orderImageFifo(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImageFifo(io);
        }
    }
    
    /**
     * Dialogs shown this way are built and wired by the dialog decorator with the given listener.
     */
    public void showDialog(int id, DialogBuilder.DialogListener listener) {
        this.dialogDecorator.showDialog(id, listener);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // A null return from the decorator means it does not handle the id, so the framework
        // default is used.
        Dialog dialog = this.dialogDecorator.onCreateDialog(id);
        // call super if not handled here
        if (dialog == null) dialog =  super.onCreateDialog(id);
        return dialog;
    }
    
    protected void createActionBar() {
        ActionBar bar = getSupportActionBar();
        // Shows the up arrow and hides the title; setActionBarTitle turns the title back on when a
        // page needs one.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
    }
    
    protected void setActionBarTitle(int resId) {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(resId);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // Home navigates up to the main intent and reports the item as handled; any other item
        // goes to the superclass, which returns its own result.
        case android.R.id.home:
            NavUtils.navigateUpTo(this, BootstrapActivity.getMainIntent(this));
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
