/*
 * Reports Google sign-in and showtime-invite activity to the shared Trackers instance through
 * static one-line hooks. Page-view style calls pass only a resource path to track. The others call
 * trackEvent with a path, the fixed category "ShowtimeInvites", an action, a label and a value of
 * 0.
 */
package com.elrorix.android.analytics;

public class GplusTracker {

    public static void onLoginAttempt() {
        final String resourcePath = "/google/login/attempt";
        Trackers.instance().track(resourcePath, null);
    }

    public static void onLoginSuccess() {
        final String resourcePath = "/google/login/success";
        Trackers.instance().track(resourcePath, null);
    }

    /**
     * The caller's class name becomes the event label. Both calendar events are filed under the
     * "/gplus" path and differ only by action.
     */
    public static void onAddToCalendar(String className) {
        final String label = className;
        Trackers.instance().trackEvent("/gplus", null, "ShowtimeInvites", "AddToCalendar", label, 0);
    }
    
    public static void onAddToCalendarInviteFriends(String className) {
        final String label = className;
        Trackers.instance().trackEvent("/gplus", null, "ShowtimeInvites", "InviteFriends", label, 0);
    }

    public static void onInvitationOpen() {
        final String resourcePath = "/showtime/rsvp-invite";
        Trackers.instance().track(resourcePath, null);
    }

    public static void onInvitationDecline() {
        final String action = "Decline";
        final String label = "Google";
        Trackers.instance().trackEvent("/showtime/rsvp-invite", null, "ShowtimeInvites", action, label, 0);
    }

    public static void onInvitationAccept() {
        final String action = "Accept";
        final String label = "Google";
        Trackers.instance().trackEvent("/showtime/rsvp-invite", null, "ShowtimeInvites", action, label, 0);
    }
}
