/*
 * Builds DFP ad unit paths, the VAST pre-roll tag URL and the custom targeting key-values for
 * placement, interstitial, native and video ads. Each path starts with a network code and two
 * publisher levels. The levels are picked from two-entry arrays by the admin DFP source and by
 * whether the device is a 7- or 10-inch tablet. A leaf name derived from the caller's input comes
 * last. Targeting comes from a DfpCustomTarget built from a movie, a celebrity or a banner
 * position. addCustomTargetPairTo puts its non-null fields into an AdMobExtras bundle, while
 * getCustomTargetParamsForVideoTag writes the same keys as one percent-encoded cust_params value.
 */
package com.elrorix.android.ads;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.StringHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Locale;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.Movie;

/**
 * All members are static and hold no state, so every result is recomputed from the current admin
 * source and tablet flags on each call.
 */
public class DfpAdHelper {

	// DFP Account and publisher IDs
	private static final String ROOT_NETWORK_CODE = "YOUR_DFP_NETWORK_CODE";
	private static final String[] DFP_PUBLISHER_CODE_PHONE = { "mob.flix.android", "mob.stg.flix.android" };
	private static final String[] DFP_PUBLISHER_CODE_TABLET = {
			"mob.flix.android.tablet", "mob.stg.flix.android.tablet" };
	
	// Indexed by ElrorixApplication.getAdminDfpSource()
	private static final String[] DFP_PUBLISHER_CODE_ELRORIX_MOBILE = { "flixstermobile", "staging" };
	/**
	 * Each of these four arrays has two entries, so getAdminDfpSource must return 0 or 1 for the
	 * publisher-level lookups to stay in range.
	 */
	private static final String[] DFP_PUBLISHER_CODE_ELRORIX_TABLET = { "flixstertablet", "staging" };
	private static final String[] DFP_PUBLISHER_CODE_ANDROID_MOBILE = { "android", "flixstermobile_android" };
	private static final String[] DFP_PUBLISHER_CODE_ANDROID_TABLET = { "android", "flixstertablet_android" };

	// Account/publisher ID path builder
	private static String buildAdUnitIdHeader() {
		// Produces /network/levelOne/levelTwo/ with a trailing slash so callers append the leaf
		// directly; for a phone with source 0 the levels are flixstermobile and android.
		StringBuilder sb = new StringBuilder();
		sb.append("/").append(ROOT_NETWORK_CODE);
		sb.append("/").append(getLevelOnePublisherCode());
		sb.append("/").append(getLevelTwoPublisherCode());
		sb.append("/");

		Logger.d("FlxAd", "DfpAdHelper.buildAdUnitIdHeader " + sb.toString());
		return sb.toString();
	}

	/**
	 * cmPlacement must be non-null. Prefixes are tested in order and the first match wins; for
	 * example MoviesTab_Top gives the header plus box_office, and a placement matching no prefix
	 * falls through to movie.
	 */
	public static String buildAdUnitId(String cmPlacement) {
		StringBuilder sb = new StringBuilder();
		sb.append(DfpAdHelper.buildAdUnitIdHeader());

		if (cmPlacement.startsWith("Homepage")) {
			sb.append("news");
		} else if (cmPlacement.startsWith("MoviesTab")) {
			sb.append("box_office");
		} else if (cmPlacement.startsWith("TheatersTab")) {
			sb.append("theaters");
		} else if (cmPlacement.startsWith("UpcomingTab")) {
			sb.append("upcoming");
		} else if (cmPlacement.startsWith("DVDTab")) {
			sb.append("dvd");
		} else if (cmPlacement.startsWith("MovieDetailsInTheaters")
				|| cmPlacement.startsWith("MovieDetailsUpcoming")
				|| cmPlacement.startsWith("MovieDetailsDvd")) {
			sb.append("movie");
		} else if (cmPlacement.startsWith("MovieShowtimes")) {
			// Showtimes placements map by source: 0 gives showtimes, 1 gives movie, and any other
			// value appends no leaf.
			switch (ElrorixApplication.getAdminDfpSource()) {
			case 0:
				sb.append("showtimes");
				break;
			case 1:
				sb.append("movie");
				break;
			default:
				// DO NOTHING
			}
		} else if (cmPlacement.startsWith("TheaterInfo")) {
			sb.append("theater_info");
		} else if (cmPlacement.startsWith("ActorDetails")) {
			sb.append("celebrity");
		} else if (cmPlacement.startsWith("TopPhotos")) {
			sb.append("photos");
		} else if (cmPlacement.startsWith("Amazon")) {
			sb.append("amazon_match");	
		} else {
			sb.append("movie");
		}

		Logger.d("FlxAd", "DfpAdHelper.buildAdUnitId " + sb.toString());
		return sb.toString();
	}
	
	/**
	 * Interstitial ad unit IDs.
	 */
	protected static String buildAdUnitId(boolean isLaunchInterstitial) {
		// Interstitials skip the placement table: the leaf is launch for cold-launch ads and
		// post_trailer otherwise.
		StringBuilder sb = new StringBuilder();
		sb.append(DfpAdHelper.buildAdUnitIdHeader());
		sb.append(isLaunchInterstitial ? "launch" : "post_trailer");

		Logger.d("FlxAd", "DfpAdHelper.buildAdUnitId " + sb.toString());
		return sb.toString();
	}

	// Account/publisher ID path builder
	private static String buildAdTagUrlHeader() {
		StringBuilder sb = new StringBuilder();
		// Same publisher levels as buildAdUnitIdHeader but with no trailing slash, ending in the
		// fixed trailer_preroll unit; this becomes the iu value of the video tag.
		sb.append("/").append(ROOT_NETWORK_CODE);
		sb.append("/").append(getLevelOnePublisherCode());
		sb.append("/").append(getLevelTwoPublisherCode());

		sb.append("/").append("trailer_preroll");

		Logger.d("FlxAd", "DfpAdHelper.buildAdTagUrlHeader " + sb.toString());
		return sb.toString();
	}

	/* Ad unit ID for native ads at the given placement */
	public static String buildAdTagUrlNative(String placement) {
		// Native units sit one level deeper: header, then googlenative/, then the caller's
		// placement string unchanged.
		StringBuilder sb = new StringBuilder();
		sb.append(DfpAdHelper.buildAdUnitIdHeader());
		sb.append("googlenative/");
		sb.append(placement);

		Logger.d("FlxAd", "DfpAdHelper.buildAdUnitId " + sb.toString());
		return sb.toString();
	}
	
	// VAST ad tag URL for trailer pre-roll
	public static String createVideoTagUrl(Movie m, ElrorixComponent component) {
		String requestString;
		// A shared-preferences switch swaps in a fixed sample skippable VAST tag, and no custom
		// targeting is built in that case.
		if (component.sharedPrefs().getUseSampleVastTag()) {
			// Sample skippable VAST tag for testing
			requestString = "https://pubads.g.doubleclick.net/gampad/ads?" +
					"sz=640x360" +
					"&iu=/6062/iab_vast_samples/skippable" +
					"&ciu_szs=300x250,728x90" +
					"&impl=s" +
					"&gdfp_req=1" +
					"&env=vp" +
					"&output=xml_vast3" +
					"&unviewed_position_start=1" +
					"&url=[referrer_url]" +
					"&correlator=[timestamp]";
			Logger.si("FlxAd", "DfpCustomTarget.createVideoTagUrl using sample " + requestString);
		} else {
			StringBuilder sb = new StringBuilder("https://pubads.g.doubleclick.net/gampad/ads");
			sb.append("?env=vp&gdfp_req=1&impl=s&output=vast&unviewed_position_start=1");
			sb.append("&iu=").append(buildAdTagUrlHeader());

			String base2Tallest = "480x320";
			// Phones ask only for 480x320; 7- and 10-inch tablets add a second size, giving
			// sz=480x320|1024x768.
			sb.append("&sz=").append(base2Tallest).append((Properties.instance().is7InchTablet() || Properties.instance().is10InchTablet()) ? "|1024x768" : "");
			// The bracketed referrer_url and timestamp values are written as literal text in both
			// branches.
			sb.append("&url=[referrer_url]&correlator=[timestamp]");
			// The targeting string is already percent-encoded, so it stays a single cust_params
			// value inside this query; a literal ampersand ends the URL.
			sb.append("&cust_params=").append(DfpCustomTarget.getCustomTargetParamsForVideoTag(m, component)).append("&");

			requestString = sb.toString();
			Logger.si("FlxAd", "DfpCustomTarget.createVideoTagUrl " + requestString);
			
		}
		return requestString;
	}

	private static String getLevelOnePublisherCode() {
		// Tablet here means either screen-size flag, unlike getDeviceTypeTarget, which checks the
		// tablet UI flag first.
		boolean isTablet = Properties.instance().is7InchTablet() || Properties.instance().is10InchTablet();
		return isTablet ? DFP_PUBLISHER_CODE_ELRORIX_TABLET[ElrorixApplication.getAdminDfpSource()] : DFP_PUBLISHER_CODE_ELRORIX_MOBILE[ElrorixApplication.getAdminDfpSource()];
	}

	private static String getLevelTwoPublisherCode() {
		boolean isTablet = Properties.instance().is7InchTablet() || Properties.instance().is10InchTablet();
		return isTablet ? DFP_PUBLISHER_CODE_ANDROID_TABLET[ElrorixApplication.getAdminDfpSource()] : DFP_PUBLISHER_CODE_ANDROID_MOBILE[ElrorixApplication.getAdminDfpSource()];
	}
	
	/**
	 * Sets the current location to the {@link PublisherAdRequest.Builder}, if available.
	 * 
	 * @param loc		Nullable location
	 * @param request	To attach location to
	 */
	public static void setLocation(Location loc, PublisherAdRequest.Builder request) {
		// A null location is allowed and leaves the builder without one.
		if (loc != null) {
			Logger.d("FlxAd", "DfpAd.setLocation location " + loc.getLatitude() + " " + loc.getLongitude());
			request.setLocation(loc);
		} else {
			Logger.d("FlxAd", "DfpAd.setLocation location unavailable");
		}
	}
	
	public static void setContentUrl(DfpCustomTarget customTarget, PublisherAdRequest.Builder request) {
		// A missing target, or one without contentUrl such as a position-only target, falls back
		// to the fixed default content URL.
		if (customTarget == null || customTarget.contentUrl == null) {
			Logger.d("FlxAd", "DfpAd.setContentUrl default url");
			request.setContentUrl("http://www.movieapp.example");
		} else {
			Logger.d("FlxAd", "DfpAd.setLocation location " + customTarget.contentUrl);
			request.setContentUrl(customTarget.contentUrl);
		}
	}

	
	/**
	 * Holds targeting values for one request; each constructor fills only its own subset, and
	 * fields left null are skipped when key-values are written.
	 */
	public static class DfpCustomTarget {
		public String movieId;

		public String bannerAdPosition;

		public String[] genres;
		public String mpaa;
		public String freshRotten;
		public String movieWindow;
		public Boolean certifiedFresh;
		public String celebrityId;

		public String contentUrl;

		/**
		 * Populate this DfpCustomTarget with the Movie object.
		 * @param movie a non-null instance
		 */
		public DfpCustomTarget(Movie movie) {
			movieId = String.valueOf(movie.getId());
			genres = movie.getGenres();
			mpaa = movie.getMpaa();
			freshRotten = movie.isFresh() ? "fresh" : "rotten";
			certifiedFresh = movie.isCertifiedFresh();

			// releaseType must be non-null. The exact match is tested before the prefix so
			// DvdOther gives home_ent rather than home_ent_new; other Dvd values give home_ent_new
			// and anything else theatrical.
			movieWindow = movie.releaseType.equals("DvdOther") ? "home_ent" : movie.releaseType.startsWith("Dvd") ? "home_ent_new" : "theatrical";
			// If this property is null, setContentUrl uses its default URL.
			contentUrl = movie.getProperty("elrorix");
		}

		/**
		 * Populate this DfpCustomTarget with a celebrity.
		 * @param celebId celebrity id
		 * @param celebUrl content URL of the celebrity
		 */
		public DfpCustomTarget(long celebId, String celebUrl) {
			celebrityId = String.valueOf(celebId);
			contentUrl = celebUrl;
		}

		/**
		 * Populate this DfpCustomTarget with just the ad position information.
		 * @param adPos banner ad position
		 */
		public DfpCustomTarget(String adPos) {
			bannerAdPosition = adPos;
			// Position-only targets carry no content URL, so setContentUrl uses its default.
			contentUrl = null;
		}

		public static void addCustomTargetPairTo(PublisherAdRequest.Builder builder, DfpCustomTarget dfpCT, KruxCustomTracker kct, Context ctx) {
			String advertisingID = GooglePlayHelper.getAdvertisingId(ctx);
			
			Bundle extras = new Bundle();
			// The admin test flag is added under target only when non-empty.
			String test = getTestFlag();
			if (test != null && test.length() > 0) {
				extras.putString("target", test);
			}
			// These keys are set on every request, with or without a target.
			extras.putString("app_version", String.valueOf(ElrorixApplication.getVersionCode()));
			extras.putString("device_type", getDeviceTypeTarget());
			extras.putString("device_model", getDeviceModelTarget());
			extras.putString("khost", "Elrorix");
			String ksg = kct.getKruxSegmentsForDFP();
			if(ksg != null && !"".equals(ksg)) {
				extras.putString("ksg", ksg);
			}
			// kuid carries the advertising ID whether or not Krux segments were found.
			extras.putString("kuid", advertisingID);

			if (dfpCT != null) {
				if(dfpCT.movieId != null) {
					extras.putString("movie_id", dfpCT.movieId);
				}
				if(dfpCT.mpaa != null) {
					extras.putString("mpaa", dfpCT.mpaa);
				}
				if(dfpCT.freshRotten != null) {
					extras.putString("fresh_rotten", dfpCT.freshRotten);
				}
				if(dfpCT.certifiedFresh != null) {
					extras.putString("certified_fresh", dfpCT.certifiedFresh ? "1" : "0");
				}
				if(dfpCT.movieWindow != null) {
					extras.putString("movie_window", dfpCT.movieWindow);
				}

				if(dfpCT.celebrityId != null) {
					extras.putString("celebrity_id", dfpCT.celebrityId);
				}

				if(dfpCT.genres != null) {
					StringBuilder sbGenres = new StringBuilder();
					// Null entries are skipped. A separator goes between consecutive non-null
					// entries.
					for(int i = 0, len = dfpCT.genres.length; i < len; i++) {
						if(dfpCT.genres[i] != null) {
							if (sbGenres.length() > 0) {
								sbGenres.append(",");
							}
							sbGenres.append(dfpCT.genres[i]);
						}
					}
					if (sbGenres.length() > 0) {
						// Example: {Action & Adventure, null, Drama} joins to Action &
						// Adventure,Drama and formats to action-adventure,drama.
						extras.putString("genre", formatGenres(sbGenres.toString()));
					}
				}

				if(dfpCT.bannerAdPosition != null) {
					extras.putString("pos", dfpCT.bannerAdPosition);
				}
			}

			Logger.si("FlxAd", "DfpCustomTarget.addCustomTargetPairTo bundle " + extras.toString());
			// The bundle reaches the request only as AdMobExtras network extras; nothing is set
			// through the builder's own custom targeting.
			AdMobExtras admobExtras = new AdMobExtras(extras);
			builder.addNetworkExtras(admobExtras);
		}
		
		public static String getCustomTargetParamsForVideoTag(Movie m, ElrorixComponent component) {
			String advertisingID = GooglePlayHelper.getAdvertisingId(component.context());
			StringBuilder ctp = new StringBuilder();

			// Pairs are joined with encoded equals and ampersand so the whole string fits inside
			// one cust_params query value; every pair, including the last, ends with %26.
			String encodedEq = "%3D";
			String encodedAmp = "%26";

			ctp.append("app_version").append(encodedEq).append(ElrorixApplication.getVersionCode()).append(encodedAmp);
			ctp.append("device_type").append(encodedEq).append(getDeviceTypeTarget()).append(encodedAmp);
			ctp.append("device_model").append(encodedEq).append(getDeviceModelTarget()).append(encodedAmp);

			// adding DeviceHash and Screen Dimensions info to CustomTargetParams
			WindowManager wm = (WindowManager) component.context().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point realSize = new Point();

			// getSize reports the area available to the app, which can be smaller than the
			// physical screen.
			display.getSize(realSize);

			// deviceHash and both screen sizes are sent only with a non-empty advertising ID, but
			// kuid below is always written; a null ID appends as the text null.
			if (advertisingID != null && !advertisingID.equals("")) {
				ctp.append("deviceHash").append(encodedEq).append(advertisingID).append(encodedAmp);
				ctp.append("screenWidth").append(encodedEq).append(realSize.x).append(encodedAmp);
				ctp.append("screenHeight").append(encodedEq).append(realSize.y).append(encodedAmp);
			}

			ctp.append("khost").append(encodedEq).append("Elrorix").append(encodedAmp);
			String ksg = component.kruxTracker().getKruxSegmentsForDFP();
			if(ksg != null && !"".equals(ksg)) {
				ctp.append("ksg").append(encodedEq).append(ksg).append(encodedAmp);
			}

			ctp.append("kuid").append(encodedEq).append(advertisingID).append(encodedAmp);
			// A fresh movie target is built here, so the video tag never carries celebrity or
			// position values.
			DfpCustomTarget dfpCT = new DfpCustomTarget(m);

			String test = getTestFlag();
			if (test != null && test.length() > 0) {
				ctp.append("target").append(encodedEq).append(test).append(encodedAmp);
			}
			if (dfpCT.movieId != null) {
				ctp.append("movie_id").append(encodedEq).append(dfpCT.movieId).append(encodedAmp);
			}
			if(dfpCT.mpaa != null) {
				ctp.append("mpaa").append(encodedEq).append(dfpCT.mpaa).append(encodedAmp);
			}
			if(dfpCT.freshRotten != null) {
				ctp.append("fresh_rotten").append(encodedEq).append(dfpCT.freshRotten).append(encodedAmp);
			}
			if(dfpCT.certifiedFresh != null) {
				ctp.append("certified_fresh").append(encodedEq).append(dfpCT.certifiedFresh ? "1" : "0").append(encodedAmp);
			}
			if(dfpCT.movieWindow != null) {
				ctp.append("movie_window").append(encodedEq).append(dfpCT.movieWindow).append(encodedAmp);
			}
			if(dfpCT.celebrityId != null) {
				ctp.append("celebrity_id").append(encodedEq).append(dfpCT.celebrityId).append(encodedAmp);
			}
			if(dfpCT.genres != null) {
				StringBuilder sbGenres = new StringBuilder();
				for(int i = 0, len = dfpCT.genres.length; i < len; i++) {
					if(dfpCT.genres[i] != null) {
						if (sbGenres.length() > 0) {
							// The comma is written pre-encoded as %2C; formatGenres then
							// lowercases it to %2c, which percent-decoding treats the same.
							sbGenres.append("%2C");
						}
						sbGenres.append(dfpCT.genres[i]);
					}
				}
				if (sbGenres.length() > 0) {
					ctp.append("genre").append(encodedEq).append(formatGenres(sbGenres.toString())).append(encodedAmp);
				}
			}

			return ctp.toString();
		}

		private static String getTestFlag() {
			return ElrorixApplication.getAdAdminDoubleClickTest();
		}

		private static String formatGenres(String genreDelimitedString) {
			// Example: action & adventure loses each space-ampersand pair to become action
			// adventure, then spaces become hyphens, giving action-adventure; Locale.US keeps
			// lowercasing independent of the device language.
			String regex = " &";
			String formattedGenre = genreDelimitedString
					.toLowerCase(Locale.US)
					.replace(regex, "")
					.replace(" ", "-");
			return formattedGenre;
		}


		private static String getDeviceModelTarget() {
			// The model name is lowercased with Locale.US and then passed through
			// StringHelper.replaceSpace.
			String parsedModel = StringHelper.replaceSpace(Build.MODEL.toLowerCase(Locale.US));
			return parsedModel;
		}
		
		private static String getDeviceTypeTarget() {
			boolean isTabletCodepath = Properties.instance().isTabletUi();
			boolean is7InchTablet = Properties.instance().is7InchTablet();
			// The tablet UI flag wins: a 7-inch device on the tablet UI reports android_tablet,
			// and android_tablet_7 appears only for a 7-inch device on the phone UI.
			String type = isTabletCodepath ? "android_tablet" : (is7InchTablet ? "android_tablet_7" : "android_phone");
			return type;
		}
	}
}
