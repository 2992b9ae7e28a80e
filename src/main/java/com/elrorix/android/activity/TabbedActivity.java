/*
 * Base for activities shown as tabs inside an Elrorix parent activity. The search key opens the
 * search page. Helper methods reach the parent through getParent and do nothing when the parent is
 * not an Elrorix. A horizontal fling, detected by LeftRightSwipeListener through the touch
 * listener that getLeftRightSwipeListener returns, moves one tab left or right. trackPage reports
 * a page view from overridable hooks, and also reports an event when the activity was opened from
 * the widget.
 */
package com.elrorix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import com.elrorix.android.activity.common.DecoratedActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.widget.WidgetProvider;

import net.elrorix.android.Elrorix;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.SearchPage;

/**
 * These Activity are meant to be called in tabs from the main elrorix page
 */
public class TabbedActivity extends DecoratedActivity {

    /**
     * Evaluated at construction time, so a subclass gets its own simple name.
     */
    protected final String className = this.getClass().getSimpleName();

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled;
 
        // Only the key-down of the search key is consumed; its key-up and all other keys go to the
        // superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_SEARCH)) {
            Intent intent = new Intent(this, SearchPage.class);
            startActivity(intent);
            handled = true;
        } else {
        	handled = super.onKeyDown(keycode, event);
        }
        return handled;
    }

    /**
     * Each tab helper does nothing when the parent activity is not Elrorix.
     */
    protected void checkAndShowLaunchAd() {
        Elrorix elrorixTabActivity = getParentTabActivity();
        if (elrorixTabActivity != null) {
            elrorixTabActivity.checkAndShowLaunchAd();
        }
    }

    protected void invalidActionBarItems() {
        Elrorix elrorixTabActivity = getParentTabActivity();
        if (elrorixTabActivity != null) {
            elrorixTabActivity.invalidateOptionsMenu();
        }
    }

    public void switchTabLeft() {
        Elrorix elrorixTabActivity = getParentTabActivity();
        if (elrorixTabActivity != null) {
            TabHost tabHost = elrorixTabActivity.getTabHost();
            int tabIndex = tabHost.getCurrentTab();
            // Nothing happens on the first tab, so the index never goes below 0.
            if (tabIndex > 0) {
                tabIndex--;
                tabHost.setCurrentTab(tabIndex);
 
            }
        }
    }

    public void switchTabRight() {
        Elrorix elrorixTabActivity = getParentTabActivity();
        if (elrorixTabActivity != null) {
            TabHost tabHost = elrorixTabActivity.getTabHost();
            int tabIndex = tabHost.getCurrentTab();
            // The index must stay below 5, so the highest tab that can be reached is index 4. For
            // example, from tab 3 the view moves to 4, and from 4 it stays put.
            if (tabIndex + 1 < 5) {

                tabIndex++;
                tabHost.setCurrentTab(tabIndex);
            }
        }
    }

    private Elrorix getParentTabActivity() {
        // getParent is null when the activity is not embedded, and instanceof then fails, so null
        // is returned.
        Activity localActivityManager = this.getParent();
        Elrorix elrorixTabActivity = null;
        if (localActivityManager instanceof Elrorix) {
            elrorixTabActivity = (Elrorix) localActivityManager;
        }
        return elrorixTabActivity;
    }

    protected View.OnTouchListener getLeftRightSwipeListener() {
        // The GestureDetector is created once per call and captured by the returned listener,
        // which hands it every touch event.
        final GestureDetector gestureDetector = new GestureDetector(ElrorixApplication.getContext(),
                new LeftRightSwipeListener(this));
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        return onTouchListener;
    }

    /**
     * Decides whether a fling is a horizontal swipe. The thresholds come from the display width at
     * construction time and do not change after a rotation.
     */
    protected static class LeftRightSwipeListener extends GestureDetector.SimpleOnGestureListener {

       
        private final int minDistance;
        private final int maxOffPath;
        private final int minVelocity;
        private final TabbedActivity activity;

        public LeftRightSwipeListener(TabbedActivity activity) {
            this.activity = activity;
            Point size=new Point();
            WindowManager w = activity.getWindowManager();
            Display d = w.getDefaultDisplay();
            d.getSize(size);
            
            // swipe thresholds derived from a third of the screen width
            this.minDistance = size.x / 3;
            // For a display 1080 pixels wide, minDistance is 360, maxOffPath is 120 and
            // minVelocity is 240.
            this.maxOffPath = minDistance / 3;
            this.minVelocity = (int) (minDistance/1.5);
            Logger.d("FlxMain", "LeftRightSwipeListener minDistance=" + minDistance + " maxOffPath=" + maxOffPath);
        }
        

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            // Any exception raised while reading the events is swallowed, and the fling is then
            // reported as unhandled.
            try {
                // A fling that drifts vertically by more than maxOffPath is rejected, even if it
                // is also long and fast horizontally.
                if (Math.abs(e1.getY() - e2.getY()) > maxOffPath) {
                    handled = false;
                } else if ((e1.getX() - e2.getX()) > minDistance && Math.abs(velocityX) > minVelocity) {
                    // right to left swipe
                    activity.switchTabRight();
                    handled = true;
                } else if ((e2.getX() - e1.getX()) > minDistance && Math.abs(velocityX) > minVelocity) {
                    // left to right swipe
                    activity.switchTabLeft();
                    handled = true;
                }                
            } catch (Exception e) {
            }
            return handled;
        }

    }

	/**
	 * With the default hooks, the tag and title are both null; subclasses override the hooks to
	 * supply them.
	 */
	protected void trackPage() {
		String tag = getAnalyticsTag();
		String title = getAnalyticsTitle();
		Trackers.instance().track(tag, title);
        
        // The extra event is sent only for widget launches whose category hook returns a non-null
        // value.
        if (WidgetProvider.isOriginatedFromWidget(getIntent()) &&
        		getAnalyticsCategory() != null) {
        	Trackers.instance().trackEvent(tag, title, 
        	getAnalyticsCategory(), getAnalyticsAction());
        }
	}
        
    /*
     * Invoked by trackPage() to determine the page path
     */
    protected String getAnalyticsTag() {
    	return null;
    }
    
    /*
     * Invoked by trackPage() to determine the page title
     */
    protected String getAnalyticsTitle() {
    	return null;
    }
    
    /*
     * Invoked by trackPage() to determine the event category
     */
    protected String getAnalyticsCategory() {
    	return null;
    }
    
    /*
     * Invoked by trackPage() to determine the event action
     */
    protected String getAnalyticsAction() {
    	return null;
    }

}
