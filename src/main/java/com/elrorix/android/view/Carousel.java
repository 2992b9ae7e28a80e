package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrorix.android.model.CarouselItem;

import java.util.List;

/**
 * A horizontally scrolling row of featured promo images. Each image carries its CarouselItem as
 * its tag for the click listener.
 */
public class Carousel extends HorizontalScrollView {

    private final LinearLayout row;

    public Carousel(Context context) {
        this(context, null);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /**
     * Replaces the shown items; their images load in the background.
     */
    public void load(List<CarouselItem> items, View.OnClickListener listener) {
        row.removeAllViews();
        for (CarouselItem item : items) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setTag(item);
            image.setOnClickListener(listener);
            row.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            image.setImageBitmap(item.getBitmap(image));
        }
        scrollTo(0, 0);
    }
}
