/*
 * Replaces Gallery's fling with one simulated D-pad key press in the direction of the swipe,
 * ignoring velocity.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/*
 * Gallery that turns a fling into a single-item step
 */

public class GallerySansFling extends Gallery {

	public GallerySansFling(Context context) {
		super(context);
	}

	public GallerySansFling(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public GallerySansFling(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// A null KeyEvent is passed; returning true consumes the fling so no momentum scroll
		// follows.
		onKeyDown(kEvent, null);
		return true;
	}

	private static boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// A finger moving right reveals items to the left: start x 100 and end x 300 gives left,
		// and equal x gives right.
		return e2.getX() > e1.getX();
	}

}
