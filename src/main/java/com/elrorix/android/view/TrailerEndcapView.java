/*
 * Shows a trailer end card: poster, title and, when enabled, a critic score with its icon, with
 * the whole card clickable. The layout is inflated into this frame once in the constructor with
 * its children cached in fields, and load binds a movie to them.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Movie;

public class TrailerEndcapView extends FrameLayout {

    private PosterView trailerPoster;
    private TextView trailerTitle;

    private TextView trailerUserRating;
    private ImageView trailerUserIcon;

    private TextView trailerCriticRating;
    private ImageView trailerCriticIcon;    

    public TrailerEndcapView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // With this frame as root the layout is attached here and the frame itself is returned, so
        // the lookups search the inflated children.
        View root = inflate(context, R.layout.view_trailer_endcap, this);
        this.trailerPoster = (PosterView) root.findViewById(R.id.trailer_poster);
        this.trailerTitle = (TextView) root.findViewById(R.id.trailer_title);
        this.trailerCriticIcon = (ImageView) root.findViewById(R.id.trailer_tomatometer_icon);
        this.trailerCriticRating = (TextView) root.findViewById(R.id.trailer_tomatometer);
        this.trailerUserIcon = (ImageView) root.findViewById(R.id.trailer_audience_icon);
        this.trailerUserRating = (TextView) root.findViewById(R.id.trailer_audience_score);
    }
    
    public void load(Movie movie, OnClickListener listener) {
        // The movie is kept as the tag so the click listener can tell which movie was tapped.
        this.setTag(movie);
        this.setClickable(true);
        this.setOnClickListener(listener);
        this.trailerPoster.setMovie(movie, true);
        this.trailerTitle.setText(movie.getTitle());
        
        int ratingType = ElrorixApplication.getMovieRatingType();
        // The critic score shows only when the app rating type is 1 or 2 and the movie has the
        // integer property checked here, for example as "85%"; in every other case icon and text
        // are hidden.
        if (ratingType > 0 && ratingType < 3 
                && movie.checkIntProperty("rottenTomatoes")) {
            this.trailerCriticIcon.setImageResource(movie.getTomatometerMedIconId());
            this.trailerCriticRating.setText(movie.getTomatometer() + "%");
        } else {
            this.trailerCriticIcon.setVisibility(View.GONE);
            this.trailerCriticRating.setVisibility(View.GONE);
        }
        // User rating is never shown
        this.trailerUserIcon.setVisibility(View.GONE);
        this.trailerUserRating.setVisibility(View.GONE);
    }
}
