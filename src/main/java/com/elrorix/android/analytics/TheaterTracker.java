/*
 * Reports theater screen views and user actions to Trackers. Screen views carry the theater's
 * attributes from TrackerBuilder.theater. Action events use the category "Theater", a null
 * previous path and title, and a value of 0. The three brand methods read the current Property,
 * choose a brand label, and send an event only when a label exists. Separately, they request the
 * Property's tracking URL through RestClient whenever that URL is set.
 */
package com.elrorix.android.analytics;

import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.model.Property;
import net.elrorix.android.model.Theater;

public class TheaterTracker {

    private Trackers mTracker;

    public TheaterTracker(Trackers tracker) {
        mTracker = tracker;
    }

    public void onTheaterInfoResume(Theater theater) {
        mTracker.trackCustomScreenView("/theater/info",
                "Theater Info - " + theater.getName(),
                TrackerBuilder.theater(theater));
    }

    public void onTheaterInfoMovieTicketsResume(Theater theater) {
        mTracker.trackCustomScreenView("/theater/info/movietickets",
                "Theater Info Tickets - " + theater.getName(),
                TrackerBuilder.theater(theater));
    }

    /**
     * hasFees picks the path suffix: true gives "/theater/info/flixstertickets-fee" and false
     * gives "-nofee". The title is the same as on the movietickets screen.
     */
    public void onTheaterInfoFlixTicketsResume(Theater theater, boolean hasFees) {
        mTracker.trackCustomScreenView(
                "/theater/info/flixstertickets-" + (hasFees ? "fee" : "nofee"),
                "Theater Info Tickets - " + theater.getName(),
                TrackerBuilder.theater(theater));
    }

    public void onShare(String theaterName) {
        mTracker.trackEvent("/theater/info", "Theater Info - " + theaterName,
                "ActionBar", "Share");
    }

    public void onFavorite(String name) {
        // The label here is the name alone, whereas the phone, directions, amenities and Yelp
        // events join name and short address as "name, address".
        mTracker.trackEvent(null, null, "Theater", "Favorite", name, 0);
    }

    public void onPhoneClick(String name, String shortAddress) {
        mTracker.trackEvent(null, null, "Theater", "Phone", name + ", " + shortAddress, 0);
    }

    public void onDirectionsClick(String name, String shortAddress) {
        mTracker.trackEvent(null, null, "Theater", "Directions", name + ", " + shortAddress, 0);
    }

    public void onAmenitiesClick(String name, String shortAddress) {
        mTracker.trackEvent(null, null, "Theater", "Amenities", name + ", " + shortAddress, 0);
    }

    public void onYelpSearch(String name, String shortAddress) {
        mTracker.trackEvent(null, null, "Theater", "Yelp", name + ", " + shortAddress, 0);
    }

    public void onDateSelect(int dayOffset) {
        // An offset of 0 is labelled "Today"; any other value is appended, so 3 gives "Today + 3"
        // and -1 gives "Today + -1".
        if (dayOffset == 0) {
            mTracker.trackEvent(null, null, "Theater", "Date", "Today", 0);
        } else {
            mTracker.trackEvent(null, null, "Theater", "Date", "Today + " + dayOffset, 0);
        }
    }

    public void onBrandImpression(String theatername, String shortaddress) {
        Properties properties = Properties.instance();
        Property property = properties.getProperties();
        // The brand falls back to nearbyShopSearchTerm when nearbyShopBrand is null. With no
        // Property at all, brand stays null and no event is sent.
        String brand = (property == null) ? null :
                (property.nearbyShopBrand != null) ? property.nearbyShopBrand : property.nearbyShopSearchTerm;
        if (brand != null) {
            mTracker.trackEvent(null, null, "Theater", brand + " - Impression", theatername + ", " + shortaddress, 0);
        }
        // This request does not depend on the brand check. It runs whenever the Property has an
        // impression URL, even if no brand label was found.
        if (property != null && property.nearbyShopTrackButtonImpression != null) {
            RestClient.getAtSafe(property.nearbyShopTrackButtonImpression);
        }
    }

    public void onBrandClick(String theaterName, String shortAddress) {
        Properties properties = Properties.instance();
        Property property = properties.getProperties();
        String brand = (property == null) ? null :
                (property.nearbyShopBrand != null) ? property.nearbyShopBrand : property.nearbyShopSearchTerm;
        if (brand != null) {
            // Uses the same brand lookup as the impression method, but with the "TapOnButton"
            // action and the button-click URL.
            mTracker.trackEvent(null, null, "Theater", brand + " - TapOnButton", theaterName + ", " + shortAddress, 0);
        }
        if (property != null && property.nearbyShopTrackButtonClick != null) {
            RestClient.getAtSafe(property.nearbyShopTrackButtonClick);
        }
    }

    public void onBrandInterstitialClick(String theaterName, String shortAddress) {
        Properties properties = Properties.instance();
        Property property = properties.getProperties();
        String brand = (property == null) ? null :
                (property.nearbyShopBrand != null) ? property.nearbyShopBrand : property.nearbyShopSearchTerm;
        if (brand != null) {
            // The interstitial variant uses its own URL field, nearbyShopTrackInterstitialClick.
            mTracker.trackEvent(null, null, "Theater", brand + " - TapOnInterstitial", theaterName + ", " + shortAddress, 0);
        }
        if (property != null && property.nearbyShopTrackInterstitialClick != null) {
            RestClient.getAtSafe(property.nearbyShopTrackInterstitialClick);
        }
    }

}
