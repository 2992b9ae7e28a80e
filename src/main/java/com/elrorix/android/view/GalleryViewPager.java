/*
 * ViewPager whose paging can be switched off and which remembers the last click and page-change
 * listeners it was given. When disabled, both touch handling and touch interception return false,
 * so the pager neither scrolls nor takes touches away from its children.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GalleryViewPager extends ViewPager {
    /**
     * This flag replaces the View enabled state for this class; setEnabled never calls super, so
     * the base view's own flag does not change.
     */
    private boolean enabled = true;
    
    private View.OnClickListener onClickListener;
    
    private OnPageChangeListener onPageChangeListener;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        return enabled ? super.onTouchEvent(event) : false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled ? super.onInterceptTouchEvent(event) : false;
    }
    
    @Override
    public boolean isEnabled() {
    	return enabled;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }
    
    public View.OnClickListener getOnClickListener() {
    	return onClickListener;
    }
    
    public OnPageChangeListener getOnPageChangeListener() {
    	return onPageChangeListener;
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        super.setOnClickListener(listener);
    }
    
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Only the latest listener is remembered here, although super keeps every listener that is
        // added.
        this.onPageChangeListener = listener;
        super.addOnPageChangeListener(listener);
    }
}
