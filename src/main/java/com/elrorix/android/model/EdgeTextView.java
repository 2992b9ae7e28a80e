/*
 * Draws a black outline behind a TextView's text. onDraw first strokes the text with its own paint
 * at the view's horizontal midpoint on the baseline, then lets TextView draw the normal text over
 * it.
 */
package com.elrorix.android.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

class EdgeTextView extends TextView {

	/**
	 * Stroke paint set up once in the constructor; it does not follow later changes to the text
	 * size or flags.
	 */
	private final Paint mPaint = new Paint();

	public EdgeTextView(Context context) {
		this(context,null);
	}

	public EdgeTextView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public EdgeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// black outline paint
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(this.getTextSize());
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Stroke width is 5% of the text size, e.g. 40px text gives a 2px outline.
		mPaint.setStrokeWidth(this.getTextSize()*.05f);
		// setFlags replaces all flags, so from here anti-aliasing follows the view's own paint
		// flags.
		mPaint.setFlags(this.getPaintFlags());
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint currentPaint = this.getPaint();

		// text stroke
		currentPaint.getTextBounds(getText().toString(), 0, getText().length(), new Rect());
		// Drawing the outline before super.onDraw keeps the filled text on top.
		canvas.drawText(String.valueOf(getText()), this.getWidth() * 0.5f, this.getBaseline(), mPaint);

		super.onDraw(canvas);
	}

}
