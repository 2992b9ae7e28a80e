package net.elrorix.android.ads.model;

import android.location.Location;

import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.google.ads.AdRequest;

import net.elrorix.android.model.Movie;

/**
 * A DoubleClick (DART) banner of the ad feed, requested through the older ads SDK. The ad unit and
 * the targeting keys are those of DfpAdHelper, which serves the current banners.
 */
public class DfpAd extends TaggableAd {

    public static String buildAdUnitId(String placement) {
        return DfpAdHelper.buildAdUnitId(placement);
    }

    /**
     * Adds the current (or else the user's) location; without one the request goes without.
     */
    public static void setLocation(AdRequest request) {
        Location loc = DiWrap.elrorixComponentStaticDontUseThis().locationControl().getCurrentRealThenUserLocation();
        if (loc != null) {
            request.setLocation(loc);
        } else {
            Logger.d("FlxAd", "DfpAd.setLocation location unavailable");
        }
    }

    /**
     * The movie targeting of a request.
     */
    public static class DfpCustomTarget extends DfpAdHelper.DfpCustomTarget {

        public DfpCustomTarget(Movie movie) {
            super(movie);
        }

        /**
         * Adds the target's keys that are set; a null target adds nothing.
         */
        public static void addCustomTargetPairTo(AdRequest request, DfpCustomTarget target) {
            if (target == null) {
                return;
            }
            putIfSet(request, "movie_id", target.movieId);
            putIfSet(request, "mpaa", target.mpaa);
            putIfSet(request, "fresh_rotten", target.freshRotten);
            putIfSet(request, "movie_window", target.movieWindow);
            putIfSet(request, "celebrity_id", target.celebrityId);
            if (target.certifiedFresh != null) {
                request.addExtra("certified_fresh", target.certifiedFresh ? "1" : "0");
            }
            if (target.genres != null && target.genres.length > 0) {
                StringBuilder genres = new StringBuilder();
                for (String genre : target.genres) {
                    if (genre != null) {
                        genres.append(genres.length() > 0 ? "," : "").append(genre);
                    }
                }
                putIfSet(request, "genre", genres.length() > 0 ? genres.toString() : null);
            }
        }

        private static void putIfSet(AdRequest request, String key, String value) {
            if (value != null) {
                request.addExtra(key, value);
            }
        }
    }
}
