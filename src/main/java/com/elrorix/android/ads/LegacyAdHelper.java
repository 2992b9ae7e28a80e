/*
 * Reports featured-movie impressions and clicks by building an ad-tracking URL with
 * ApiBuilder.adTrack and sending a GET through RestClient.getAtSafe. It also tells whether a
 * placement name is one of the tab placements.
 */
package com.elrorix.android.ads;

import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;

import java.util.List;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.model.Movie;

public class LegacyAdHelper {

    public static void trackFeaturedMovieImpression(
            List<Movie> moviesWithFeaturedAds) {
        // A null or empty list sends nothing; otherwise one impression request goes out per movie
        // using its featured id, so two movies with the same id are tracked twice.
        if (moviesWithFeaturedAds != null && !moviesWithFeaturedAds.isEmpty()) {
            for (Movie m : moviesWithFeaturedAds) {
                trackFeaturedMovieImpression(m.getFeaturedId());
            }
        }
    }

    private static void trackFeaturedMovieImpression(int id) {
        final String apiUrl = ApiBuilder.adTrack(id, "Impression", "");
        Logger.d("FlxAd", "LegacyAdHelper.trackFeaturedMovieImpression "
                + apiUrl);
        RestClient.getAtSafe(apiUrl);
    }

    public static void trackFeaturedMovieClick(int id) {
        final String apiUrl = ApiBuilder.adTrack(id, "Click", "");
        Logger.d("FlxAd", "LegacyAdHelper.trackFeaturedMovieClick " + apiUrl);
        RestClient.getAtSafe(apiUrl);
    }

    /**
     * Maps ad placement strings to tab ad slots.
     *
     * @return true if the adPlacement is a tab placement
     */
    public static boolean isTabPlacement(String adPlacement) {
        // The literal comes first in each equality check, so a null placement returns false
        // instead of throwing; matching is case-sensitive.
        return "Homepage".equals(adPlacement)
                || "MoviesTab".equals(adPlacement)
                || "TheatersTab".equals(adPlacement)
                || "UpcomingTab".equals(adPlacement)
                || "DVDTab".equals(adPlacement)
                || "Category".equals(adPlacement);
    }
}
