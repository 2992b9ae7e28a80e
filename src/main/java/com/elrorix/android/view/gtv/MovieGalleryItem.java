package com.elrorix.android.view.gtv;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.elrorix.android.R;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;

/**
 * One cell of a MovieGallery: the poster over the title. The poster loads in the background; an
 * item without a poster url keeps the noposter image.
 */
public class MovieGalleryItem extends LinearLayout {

    private final ImageView poster;
    private final TextView title;

    public MovieGalleryItem(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.movie_gallery_item, this);
        poster = (ImageView) findViewById(R.id.poster);
        title = (TextView) findViewById(R.id.movie_title);
    }

    public void load(final Movie movie) {
        title.setText(movie.getTitle());
        movie.getProfileBitmap(poster);
    }

    public void load(final LockerRight right) {
        title.setText(right.getTitle());
        right.getProfileBitmap(poster);
    }

    /**
     * Clears what a recycled cell showed for its previous item.
     */
    public void reset() {
        title.setText(null);
        poster.setImageResource(R.drawable.noposter);
    }
}
