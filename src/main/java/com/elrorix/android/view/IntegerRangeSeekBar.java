/*
 * Wraps a single integer RangeSeekBar child in a frame and rebuilds that child whenever the
 * absolute bounds change, because here the bounds are only set through the bar's constructor. The
 * constructors read optional XML bounds (defaulting to 0 and 100) and pass them to createBar.
 * setAbsMin and setAbsMax also go through createBar, which carries the current selection and the
 * stored change listener over to the new bar.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.elrorix.android.R;

public class IntegerRangeSeekBar extends FrameLayout {

	private RangeSeekBar<Integer> rsb = null;
	/**
	 * Kept so that createBar can attach it to every newly built bar, not only the current one.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> changeListener = null;
	private Context context;

	public IntegerRangeSeekBar(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public IntegerRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public IntegerRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		int absMin = 0;
		int absMax = 100;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.IntegerRangeSeekBar);
			try {
				// Attribute index 0 is the absolute minimum and index 1 the absolute maximum; a
				// parse failure keeps the default.
				absMin = a.getInt(0, absMin);
			} catch (NumberFormatException e) {
			}
			absMax = 100;
			try {
				absMax = a.getInt(1, absMax);
			} catch (NumberFormatException e) {
			}
			a.recycle();
		}
		createBar(absMin, absMax);

	}

	private void createBar(int absMin, int absMax) {
		// -1 means there was no previous bar, so the selection is only carried over on a rebuild.
		int selMin = -1;
		int selMax = -1;
		if (rsb != null) {
			selMin = rsb.getSelectedMinValue();
			selMax = rsb.getSelectedMaxValue();
		}
		// The old bar is dropped first so the frame only ever holds one child.
		removeAllViews();

		rsb = new RangeSeekBar<Integer>(absMin, absMax, context);
		rsb.setNotifyWhileDragging(true);
		rsb.setOnRangeSeekBarChangeListener(changeListener);
		// The old selection is restored only when both values are non-negative, so a selection
		// such as -5 to 10 is not carried over to the rebuilt bar.
		if (selMin > -1 && selMax > -1) {
			rsb.setSelectedMinValue(selMin);
			rsb.setSelectedMaxValue(selMax);
		}
		addView(rsb);
	}

	public void setAbsMin(int min) {
		// Relies on rsb being set, which every constructor ensures, and keeps the current absolute
		// maximum.
		createBar(min, rsb.getAbsoluteMaxValue());
	}

	public void setAbsMax(int max) {
		createBar(rsb.getAbsoluteMinValue(), max);
	}

	public void setSelMin(int min) {
		rsb.setSelectedMinValue(min);
	}

	public void setSelMax(int max) {
		rsb.setSelectedMaxValue(max);
	}

	public void setOnRangeSeekBarChangeListener(
			RangeSeekBar.OnRangeSeekBarChangeListener<Integer> listener) {
		changeListener = listener;
		rsb.setOnRangeSeekBarChangeListener(listener);
	}

	public RangeSeekBar<Integer> getRangeSeekBar() {
		return rsb;
	}

}
