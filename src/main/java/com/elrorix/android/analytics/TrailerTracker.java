/*
 * Turns player lifecycle callbacks into analytics calls on one injected Trackers instance. Trailer
 * and movie-clip loads become custom screen views that carry movie properties. Preroll and trailer
 * playback moments become events with category "Preroll" or "Trailer" and an action string, plus
 * properties that TrackerBuilder builds from a name and length, or from a length and a blocked
 * flag. No state is kept beyond the tracker reference, so the callbacks have no required order and
 * each one makes a single tracking call.
 */
package com.elrorix.android.analytics;

import net.elrorix.android.model.Movie;

/**
 * Convenience wrapper around analytics tracking for trailers
 */
public class TrailerTracker {
    
    /**
     * Shared by every callback and not reassigned after construction; a null value only fails once
     * a callback runs.
     */
    private Trackers mTracker;
    
    public TrailerTracker(Trackers mTracker) {
        super();
        this.mTracker = mTracker;
    }

    public void onTrailerLoad(Movie m) {
        // m must be non-null because its title is concatenated into the screen name; for example,
        // a movie titled Up gives "Trailer - Up" under path "/trailer".
        mTracker.trackCustomScreenView("/trailer", "Trailer - " + m.getTitle(), TrackerBuilder.movie(m));
    }
    
    public void onMovieClipLoad(String clipTitle, Movie m) {
        mTracker.trackCustomScreenView("/alt-trailer", "Movie Clip - " + clipTitle, TrackerBuilder.movie(m));
    }
    
    public void onPrerollStart(String prerollName, long prerollLength) {
        // Preroll events pass null for the first two arguments, no label and a value of 0; only
        // the action string differs among the four preroll callbacks.
        mTracker.trackEventWithProperties(null, null, "Preroll", "Start", null, 0, TrackerBuilder.preroll(prerollName, prerollLength));
    }
    
    public void onPrerollTap(String prerollName, long prerollLength) {
        mTracker.trackEventWithProperties(null, null, "Preroll", "Tap", null, 0, TrackerBuilder.preroll(prerollName, prerollLength));
    }
    
    public void onPrerollSkip(String prerollName, long prerollLength) {
        mTracker.trackEventWithProperties(null, null, "Preroll", "Skip", null, 0, TrackerBuilder.preroll(prerollName, prerollLength));
    }
    
    public void onPrerollComplete(String prerollName, long prerollLength) {
        mTracker.trackEventWithProperties(null, null, "Preroll", "Complete", null, 0, TrackerBuilder.preroll(prerollName, prerollLength));
    }
    
    public void onTrailerStart(long trailerLength, boolean isBlocked) {
        mTracker.trackEventWithProperties(null, null, "Trailer", "Start", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }
    
    public void onTrailerPause(long trailerLength, boolean isBlocked) {
        mTracker.trackEventWithProperties(null, null, "Trailer", "Pause", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }
    
    public void onTrailerResume(long trailerLength, boolean isBlocked) {
        mTracker.trackEventWithProperties(null, null, "Trailer", "Resume", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }
    
    public void onTrailerHalfway(long trailerLength, boolean isBlocked) {
        // Halfway is reported with the action "50pc"; the caller decides when playback crosses
        // that point.
        mTracker.trackEventWithProperties(null, null, "Trailer", "50pc", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }
    
    public void onTrailerComplete(long trailerLength, boolean isBlocked) {
        // The three stop callbacks share the "StoppedBy" prefix, so end of video, user stop and
        // error are told apart only by the action.
        mTracker.trackEventWithProperties(null, null, "Trailer", "StoppedByEndOfVideo", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }
    
    public void onTrailerUserStop(long trailerLength, boolean isBlocked) {
        mTracker.trackEventWithProperties(null, null, "Trailer", "StoppedByUser", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }
    
    public void onTrailerError(long trailerLength, boolean isBlocked) {
        mTracker.trackEventWithProperties(null, null, "Trailer", "StoppedByError", null, 0, TrackerBuilder.trailer(trailerLength, isBlocked));
    }

}
