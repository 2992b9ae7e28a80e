/*
 * Static helpers for the Google+ showtime share flow. One decides whether Google+ may be offered
 * by combining a platform version check, a loaded property flag and a tablet codepath exclusion.
 * One builds the PlusClient with the app's activity types and two OAuth scopes. One composes the
 * text of the share post. GooglePlusLviActivity calls the first two in onCreate and the last while
 * posting.
 */
package com.elrorix.android.gp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elrorix.android.utils.Properties;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Property;

public class GooglePlusHelper {
	public static final String SCOPE = "https://www.googleapis.com/auth/plus.login";
	public static final String SCOPE2 = "https://www.googleapis.com/auth/userinfo.email";

	/**
	 * True only when the SDK check passes, properties are loaded and flagged for Google+, and the
	 * Honeycomb tablet codepath is off. A null Property gives false rather than an exception.
	 */
	public static boolean isGooglePlusEnabled() {
		Property p = Properties.instance().getProperties();
		return isGooglePlusSupported() 
				&& p != null && p.isGplusEnabled
				&& !Properties.instance().isHoneycombTabletCodepath();
	}
	
	public static boolean isGooglePlusSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	public static PlusClient instantiatePlusClient(Context context, 
			GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
    	// The client returned here is not yet connected; the caller must call connect and
    	// disconnect on it.
    	PlusClient mPlusClient = new PlusClient.Builder(context, connectionCallbacks, connectionFailedListener)
        .setVisibleActivities("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
        .setScopes(SCOPE, SCOPE2)
        .build();
    	return mPlusClient;
	}
	
	/**
	 * Looks up the movie by the MOVIE_ID stored in the bundle. It yields text like "Come and watch
	 * <title> with me @ <theater> on <date> at <time>", with date and time passed in already
	 * formatted.
	 */
	public static String createPrefilledText(Bundle bundle, String date, String time){
		Movie m = MovieDao.getMovie(bundle.getLong(GooglePlusLviActivity.MOVIE_ID));
    	String msg = "Come and watch " + m.getTitle() + " with me @ "
    			+ bundle.getString(GooglePlusLviActivity.THEATER_NAME)
    			+ " on " + date
    			+ " at " + time;
    	return msg;
	}
}
