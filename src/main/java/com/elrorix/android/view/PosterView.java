/*
 * Image view that loads a Movie's poster at a target size, taken from an XML enum attribute or set
 * in code, with p61x91 as the fallback. The setMovie overloads differ only in which drawable
 * resources they pass to the inherited setImageUrl along with the URL. Each call resolves the URL
 * from the target size current at that moment, so the size must be set before setMovie.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import net.elrorix.android.R;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Movie.PosterSize;

/**
 * A generic reusable poster view abstracted to take a Movie.
 * Offers generic styling for a provided or default PosterSize.
 */
public class PosterView extends ImageWrappedView {
    
    /**
     * Assigned on every constructor path through init; only setTargetPosterSize can change it
     * later.
     */
    private PosterSize mTargetPosterSize;
    
    public PosterView(Context context) {
        super(context);
        init(null);
    }
    
    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public PosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    public PosterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PosterView);
            try {
                int posterSize = a.getInt(0, 0);
                // Attribute 0 maps values 1 to 6 onto the sizes from p120x180 up to Hero; 0 or any
                // other value, for example 7, falls back to p61x91.
                switch (posterSize) {
                    case 1:
                        mTargetPosterSize = PosterSize.p120x180;
                        break;
                    case 2:
                        mTargetPosterSize = PosterSize.p180x270;
                        break;
                    case 3:
                        mTargetPosterSize = PosterSize.p320x480;
                        break;
                    case 4:
                        mTargetPosterSize = PosterSize.p500x750;
                        break;
                    case 5:
                        mTargetPosterSize = PosterSize.p800x1200;
                        break;
                    case 6:
                        mTargetPosterSize = PosterSize.Hero;
                        break;
                    case 0:
                    default:
                        mTargetPosterSize = PosterSize.p61x91;
                        break;
                }
            } catch (NumberFormatException e) {
                mTargetPosterSize = PosterSize.p61x91;
            }
            a.recycle();
        } else {
            mTargetPosterSize = PosterSize.p61x91;
        }
    }
    
    /**
     * Affects only later setMovie calls; an already loaded image keeps its size.
     */
    public void setTargetPosterSize(PosterSize posterSize) {
        mTargetPosterSize = posterSize;
    }
    
    /**
     * Passes two default drawable resources together with the poster URL.
     */
    public void setMovie(Movie movie) {
        setImageUrl(movie.getPoster(mTargetPosterSize, getResources()), 2130838034,
                2130838026);
    }
    
    /**
     * With noDefaults, no drawable resources go to setImageUrl; otherwise this is the same as
     * setMovie(movie).
     */
    public void setMovie(Movie movie, boolean noDefaults) {
        if (noDefaults) {
            setImageUrl(movie.getPoster(mTargetPosterSize, getResources()));
        } else {
            setMovie(movie);
        }
    }
    
    /**
     * Uses the caller's placeholder resource instead of the default pair.
     */
    public void setMovie(Movie movie, int placeholder) {
        setImageUrl(movie.getPoster(mTargetPosterSize, getResources()), placeholder);
    }
}
