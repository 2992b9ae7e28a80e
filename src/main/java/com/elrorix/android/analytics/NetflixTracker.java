/*
 * Sends login screen views and queue events through the Tracker. The queue events share one
 * category and put the queue kind, mapped from a queue path by getQueueType, in the label; only
 * add-to-queue sends a non-zero value, the position.
 */
package com.elrorix.android.analytics;

/**
 * Tags for Netflix related actions/data.
 */
public class NetflixTracker {

    private Tracker mTracker;

    public NetflixTracker(Tracker tracker) {
        mTracker = tracker;
    }

    //Generic Netflix Login Started
    public void onNetflixLogin() {
        mTracker.track("/netflix/login/dialog", "Netflix Login");
    }

    //Netflix Login Successful
    public void onNetflixLoginSuccess() {
        mTracker.track("/netflix/login/success", "Netflix Login Success");
    }

    //Generic Netflix Add-To-Queue
    public void onAddToQueue(String queueType, int position) {
        // The position becomes the event value, so position 3 sends value 3.
        mTracker.trackEvent(null, null, "Netflix", "AddToQueue", getQueueType(queueType), position);
    }

    //Generic Netflix MoveToBottom
    public void onMoveToBottom(String queueType) {
        mTracker.trackEvent(null, null, "Netflix", "MoveToBottom", getQueueType(queueType), 0);
    }

    //Generic Netflix RemoveFromQueue
    public void onRemoveFromQueue(String queueType) {
        mTracker.trackEvent(null, null, "Netflix", "RemoveFromQueue", getQueueType(queueType), 0);
    }

    //Queue Type helper
    private static String getQueueType(String queueType) {
        // Exact string match on four queue paths; any other path, null included, maps to Queue.
        // For example /queues/disc/saved gives Saved.
        return "/queues/disc/available".equals(queueType) ? "Dvd" :
                "/queues/instant/available".equals(queueType) ? "Instant" :
                        "/queues/disc/saved".equals(queueType) ? "Saved" :
                                "/at_home".equals(queueType) ? "AtHome" : "Queue";
    }
}
