/*
 * Base activity that registers itself with ActivityHolder as the top-level activity on create and
 * again on every resume, and unregisters itself on destroy. It tracks whether it is paused and
 * keeps a resume counter shared with TopLevelDecorator. It also wraps the support action bar calls
 * for up navigation, visibility and title.
 */
package com.elrorix.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.utils.ActivityHolder;
import com.elrorix.android.utils.Logger;

public class TopLevelActivity extends TimerActivity {

    protected final String className = this.getClass().getSimpleName();
    private int level;
    /**
     * Volatile so that a read from another thread sees the latest pause state.
     */
    private volatile boolean isPausing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("FlxMain", className + ".onCreate");
        // The level returned by the holder is kept so that onDestroy removes exactly this
        // registration.
        level = ActivityHolder.instance().setTopLevelActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", className + ".onResume #" + getResumeCtr());

        // Registering again on resume overwrites level, so onDestroy uses the most recent value.
        level = ActivityHolder.instance().setTopLevelActivity(this);
        incrementResumeCtr();
        // The counter is read for the log line before it is incremented, so the first resume logs
        // the starting value.
        isPausing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("FlxMain", className + ".onPause");
        isPausing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("FlxMain", className + ".onDestroy");
        ActivityHolder.instance().removeTopLevelActivity(level);
    }

    protected boolean isPausing() {
        return isPausing;
    }

    /**
     * A static counter held in TopLevelDecorator, so it is shared by all activities rather than
     * kept per instance.
     */
    protected static int getResumeCtr() {
        return TopLevelDecorator.getResumeCtr();
    }

    protected static void incrementResumeCtr() {
    	TopLevelDecorator.incrementResumeCtr();
    }
    
    
    protected void createActionBar(){
      ActionBar actionBar = getSupportActionBar();
      
      actionBar.setDisplayHomeAsUpEnabled(true);
      
      // The title stays hidden until one of the setActionBarTitle methods turns it back on.
      actionBar.setDisplayShowTitleEnabled(false);
    }
    
    protected void hideActionBar(){    
     ActionBar actionBar = getSupportActionBar();
     actionBar.hide();
    }
    
    protected void showActionBar(){
      ActionBar actionBar = getSupportActionBar();
      actionBar.show();
    }
    
    protected void setActionBarTitle(String title) {
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayShowTitleEnabled(true);
    	actionBar.setTitle(title);
    }
    
    protected void setActionBarTitle(int resid) {
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayShowTitleEnabled(true);
    	actionBar.setTitle(resid);
    }
    
    
}
