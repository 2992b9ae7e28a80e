/*
 * Sends Facebook login page views to the shared tracker, with a fixed path for each step and a
 * null title. The protected methods marked deprecated cover separate web and single-sign-on flows.
 */
package com.facebook.android;

import com.elrorix.android.analytics.Trackers;

public class FlxFbTrackingHelper {
	
	//Pages
	public static void trackLoginAttempt() {
		Trackers.instance().track("/facebook/login/attempt", null);
	}
	
	public static void trackLoginSuccess() {
		Trackers.instance().track("/facebook/login/success", null);
	}
	
	@Deprecated
	protected static void trackWebLogin() {
		Trackers.instance().track("/facebook/login/web", null);
	}
	
	@Deprecated
	protected static void trackWebLoginSuccess() {
		Trackers.instance().track("/facebook/success/web", null);
	}
	
	@Deprecated
	protected static void trackSsoLogin() {
		Trackers.instance().track("/facebook/login/sso", null);
	}
	
	@Deprecated
	protected static void trackSsoLoginSuccess() {
		Trackers.instance().track("/facebook/success/sso", null);
	}
}
