/*
 * A list row that shows a HeadlineItem's image, center-cropped, and its title.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.model.HeadlineItem;

import net.elrorix.android.R;

public class Headline extends RelativeLayout {
    
    private ImageView image;
    private TextView title;
    private final Context context;

    public Headline(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public Headline(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public Headline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }
    
    private void initialize() {
        View.inflate(context, R.layout.headline, this);
        // The list selector background gives the row its pressed and focused states.
        setBackgroundResource(android.R.drawable.list_selector_background);
        this.image = (ImageView)this.findViewById(R.id.headline_image);
        this.title = (TextView)this.findViewById(R.id.headline_title);
    }
    
    public void load(HeadlineItem headline) {
        // The image view and scale type are handed to the item, which may return null; then the
        // view keeps its current image and scale type, and only a returned bitmap is shown
        // center-cropped.
        final Bitmap bitmap = headline.getBitmap(this.image, ImageView.ScaleType.CENTER_CROP);
        if (bitmap != null) {
            this.image.setImageBitmap(bitmap);
            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The title is set whether or not an image came back.
        this.title.setText(headline.getTitle());
    }

}
