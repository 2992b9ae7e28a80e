package com.elrorix.android.activity.decorator;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.elrorix.android.activity.common.SlidingMenuController;

/**
 * Holds the side menu of a screen when it is enabled. The controller inflates the drawer in
 * onCreate (before the screen sets its content view) and moves the content into the drawer in
 * onPostCreate (after). When disabled, the decorator only sets a given toolbar as the action bar.
 */
public class SlidingMenuDecorator extends ActivityDecorator {

    private final boolean isEnabled;
    private final boolean isCustomToolbar;
    private SlidingMenuController slidingMenuController;
    private Toolbar toolbar;
    private boolean isInitialized;

    public SlidingMenuDecorator(Activity activity, boolean isEnabled, boolean isCustomToolbar) {
        super(activity);
        this.isEnabled = isEnabled;
        this.isCustomToolbar = isCustomToolbar;
    }

    @Override
    public void onCreate() {
        if (isEnabled) {
            slidingMenuController = new SlidingMenuController(activity, isCustomToolbar);
            slidingMenuController.preInit();
        }
    }

    @Override
    public void onPostCreate() {
        if (isEnabled && !isInitialized) {
            slidingMenuController.init();
            isInitialized = true;
        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @return the side menu, or null when it is disabled
     */
    public SlidingMenuController getSlidingMenuController() {
        return slidingMenuController;
    }

    /**
     * Sets the screen's own toolbar as its action bar; with the side menu, the menu's toggle is
     * attached to it. Call after setContentView and before onPostCreate.
     */
    public void setToolbar(Toolbar toolbar, boolean setStatusBarBackground) {
        this.toolbar = toolbar;
        if (isEnabled) {
            slidingMenuController.setToolbar(toolbar, setStatusBarBackground);
        } else {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }
    }

    /**
     * @return the toolbar in use, or null when the theme's action bar is used
     */
    public Toolbar getToolbar() {
        if (isEnabled) {
            return slidingMenuController.getToolbar();
        }
        return toolbar;
    }

    /**
     * An open side menu is closed by back.
     *
     * @return true if back was used here
     */
    public boolean onBackPressed() {
        if (isEnabled && isInitialized && slidingMenuController.isVisible()) {
            slidingMenuController.close();
            return true;
        }
        return false;
    }

    /**
     * The menu key opens and closes the side menu.
     *
     * @return true if the event was used here
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isEnabled && isInitialized && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                slidingMenuController.toggle();
            }
            return true;
        }
        return false;
    }
}
