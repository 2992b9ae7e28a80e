/*
 * Sends page views and events to the Krux aggregator and keeps the audience segment string it
 * reports back. The constructor initialises the aggregator with a phone or tablet config id and a
 * callback; the callback keeps non-blank segment strings in memory and in preferences, and the
 * constructor falls back to the stored string if none is held yet. Page views merge an engagement
 * value into the page bundle and fill the user bundle with location, sign-in states and gender.
 * Both send paths return without tracking when the admin API source is non-zero, and the two
 * segment getters read the same string as a list or as raw text.
 */
package com.elrorix.android.analytics;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.location.LocationControl;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.util.Arrays;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.User;

public class KruxCustomTracker {

    /**
     * Called by the aggregator with the segment string. A null or blank string clears only the
     * in-memory value; the stored preference keeps the last non-blank string, so a later
     * construction reads it back.
     */
    private final KruxSegments mSegmentsCallback = new KruxSegments() {
        @Override
        public void getSegments(String segments) {
            Logger.d("FlxMain", "KruxCustomTracker.mSegmentsCallback got " + segments);
            if(segments == null || segments.trim().isEmpty()) {
                mSegments = null;
            } else {
                mSegments = segments;
                mSharedPrefs.setKruxSegments(segments);
            }
        }
    };

    private String mSegments;
    private LocationControl mLocationControl;
    private SharedPrefs mSharedPrefs;

    public KruxCustomTracker(Context context, LocationControl locationControl, SharedPrefs sharedPrefs) {
        // The tablet UI flag decides which config id is passed to initialize.
        String kruxId = Properties.instance().isTabletUi() ? "KRUX_TABLET_CONFIG_ID" : "KRUX_PHONE_CONFIG_ID";
        KruxEventAggregator.initialize(context, kruxId, mSegmentsCallback, false);
        mLocationControl = locationControl;
        mSharedPrefs = sharedPrefs;
        // Loads the stored segments only when the callback has not already set mSegments.
        if(mSegments == null) {
            mSegments = mSharedPrefs.getKruxSegments();
        }
    }

    public void trackPageView(String pageTag, Bundle pageAttributesBundle, String engagement, Bundle userAttributesBundle) {
        if (ElrorixApplication.getAdminApiSource() != 0) {
            // Prevent analytics from data set by admin api
            return;
        }
        KruxEventAggregator.trackPageView(pageTag, getPageAttributesBundle(pageAttributesBundle, engagement), getUserAttributesBundle(userAttributesBundle));
    }

    public void fireEvent(String eventTag, Bundle eventAttributesBundle) {
        if (ElrorixApplication.getAdminApiSource() != 0) {
            // Prevent analytics from data set by admin api
            return;
        }
        KruxEventAggregator.fireEvent(eventTag, eventAttributesBundle);
    }

    private Bundle getPageAttributesBundle(Bundle pageAttributesBundle, String engagement) {
        Bundle returnBundle;
        // A given page bundle is changed in place and returned; otherwise a new one is made. A
        // null engagement leaves the bundle without an engagement key.
        if(pageAttributesBundle != null) {
            returnBundle = pageAttributesBundle;
        } else {
            returnBundle = new Bundle();
        }
        if(engagement != null) {
            returnBundle.putString("engagement", engagement);
        }
        return returnBundle;
    }

    private Bundle getUserAttributesBundle(Bundle userAttributesBundle){
        // The caller must pass a non-null user bundle, since keys are written into it directly.
        // Without a location DeviceOrigin is the fixed text {0, 0}; with one it reads like {37.5,
        // -122.1}.
        Location location = mLocationControl.getCurrentRealLocation();
        if (location != null){
            userAttributesBundle.putString("DeviceOrigin", "{"
                    + location.getLatitude() + ", " + location.getLongitude() + "}");
        }else{
            userAttributesBundle.putString("DeviceOrigin", "{0, 0}");
        }
        User user = AccountManager.getUser();
        // A user counts as signed in only with a non-null id; then both the id and the auth state
        // are written, otherwise only the anon state.
        if(user != null && user.id != null) {
            userAttributesBundle.putString("flix_user_id", user.id);
            userAttributesBundle.putString("user_state", "flx auth");
        } else {
            userAttributesBundle.putString("user_state", "flx anon");
        }
        // The two further account ids follow the same pattern: id plus an auth state when present,
        // otherwise the anon state alone.
        String netflixUserId = ElrorixApplication.getNetflixUserId();
        if(netflixUserId != null) {
            userAttributesBundle.putString("netflix_user_id", netflixUserId);
            userAttributesBundle.putString("netflix_state", "netflix auth");
        } else {
            userAttributesBundle.putString("netflix_state", "netflix anon");
        }
        String retailUserId = ElrorixApplication.getRetailUserId();
        if(retailUserId != null) {
            userAttributesBundle.putString("retail_user_id", retailUserId);
            userAttributesBundle.putString("retail_state", "retail auth");
        } else {
            userAttributesBundle.putString("retail_state", "retail anon");
        }
        String fbGender = ElrorixApplication.getFacebookGender();
        // Gender is added only when known; no placeholder value is written.
        if(fbGender != null) {
            userAttributesBundle.putString("gender", fbGender);
        }
        return userAttributesBundle;
    }

    //Segments
    public List<String> getKruxSegments() {
        List<String> kruxSegmentsList;
        // Null or blank gives null rather than an empty list. Otherwise the string is split on
        // commas with no trimming, so "a, b" gives "a" and " b"; Arrays.asList returns a
        // fixed-size list.
        if(mSegments == null || mSegments.trim().isEmpty()) {
            Logger.d("FlxMain", "KruxCustomTracker.getSegments no segments");
            kruxSegmentsList = null;
        } else {
            kruxSegmentsList = Arrays.asList(mSegments.split(","));
        }
        return kruxSegmentsList;
    }

    public String getKruxSegmentsForDFP() {
        String kruxSegments = null;
        // Returns the raw segment string, or null when it is null or blank.
        if(mSegments == null || mSegments.trim().isEmpty()) {
            Logger.d("FlxMain", "KruxCustomTracker.getSegmentsForDFP no segments");
        } else {
            kruxSegments = mSegments;
        }
        return kruxSegments;
    }

}
