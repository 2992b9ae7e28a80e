/*
 * Holds one movie's id, title, scores, release flag, rating and free-text fields as a serializable
 * value object, filled through setters and read through getters. The Tomatometer score drives both
 * isFresh and the drawable chosen by getTomatometerIconId. The validMetaData flag is changed only
 * by validateMetaData and invalidateMetaData, and no setter touches it.
 */
package com.elrorix.android.widget;


import net.elrorix.android.R;
import java.io.Serializable;

public class MovieDataHolder implements Serializable {
    
    /**
     * Whether the other data has been set.
     */
    private boolean validMetaData = false;
    
    /**
     * Movie ID.
     */
    private long movieId;
    
    /**
     * Movie Title.
     */
    private String movieTitle;
    
    /**
     * Movie Meta data field.
     */
    private String meta;
    
    /**
     * Other string field for other data.
     */
    private String otherString;
    
    
    /**
     * Tomatometer rating.
     */
    private int tomatometer;
    
    
    /**
     * Audience score.
     */
    private int audienceScore;
    
    
    /**
     * Whether the movie has been released.
     */
    private boolean released;
    
    
    /**
     * Rating
     */
    private double rating;
    
    
    /**
     * The boxed Long is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setMovieId(Long id) {
        this.movieId = id;
    }
    
    public void setMovieTitle(String title) {
        this.movieTitle = title;
    }
    
    public void setTomatometer(int score) {
        this.tomatometer = score;
    }
    
    public void setAudienceScore(int score) {
        this.audienceScore = score;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Only marks the flag; it does not check that any field was actually set.
     */
    public void validateMetaData() {
        this.validMetaData = true;
    }
    
    public void invalidateMetaData() {
        this.validMetaData = false;
    }
    
    public void setReleased(boolean bool) {
        this.released = bool;
    }

    public void setOtherStr(String str) {
        this.otherString = str;
    }
    
    public void setRating(double rating) {
        this.rating = rating;
    }

    public long getMovieId() {
        return movieId;
    }

    public String getMovieTitle() {
        return movieTitle;
    }

    /**
     * A score of 60 gives the fresh icon and 59 gives the rotten one; an unset score stays 0 and
     * so also gives rotten.
     */
    public int getTomatometerIconId() {
        return isFresh() ?
                R.drawable.widget_fresh_icon
                : R.drawable.widget_rotten_icon;
    }

    /**
     * The 60 threshold is inclusive, so exactly 60 counts as fresh.
     */
    public boolean isFresh() {
        int result = getTomatometer();
        return result >= 60;
    }
    
    public int getTomatometer() {
        return tomatometer;
    }

    public String getMeta() {
        return meta;
    }

    /**
     * Reports the validMetaData flag, not whether otherString holds a value.
     */
    public boolean getOtherDataSet() {
        return validMetaData;
    }

    public boolean getReleased() {
        return released;
    }

    public String getOtherStr() {
        return otherString;
    }
    
    public double getRating() {
        return rating;
    }
}
