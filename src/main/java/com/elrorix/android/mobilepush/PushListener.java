/*
 * Receives push messages from the messaging service, filters and decodes them, and turns
 * "notification" messages into a single system notification that opens BootstrapActivity.
 * onMessageReceived checks the sender, reads a JSON string from the "default" extra and dispatches
 * on its "type". showNotification builds the notification, then calls
 * handleNotificationImpression, which records an analytics impression. The static
 * handleNotificationClick records the matching tap event from any Context. All app services are
 * reached through the component that components() looks up again on each call.
 */
package com.elrorix.android.mobilepush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.adobe.mobile.Analytics;
import com.elrorix.android.activity.decorator.ThirdPartyTrackingDecorator;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListener extends GcmListenerService {

    /**
     * Looks up the app-wide component from the application context on every call rather than
     * caching it; subclasses can override it to supply a different component.
     */
    protected ElrorixComponent components() {
        return DiWrap.elrorixComponent(getApplicationContext());
    }

    @Override
    public void onCreate() {
        // Tag manager and Omniture setup run here, before any message is handled, so later
        // impression events are sent through configured trackers.
        components().application().initGtmTask();

        ThirdPartyTrackingDecorator.configureOmniture();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (from == null || data == null) {
            return;
        }
        Logger.v("FlxPush", "PushListener.onMessageReceived from " + from + " got " + data);
        // Only messages whose sender equals this exact constant are handled; any other sender is
        // logged and dropped.
        if (!"YOUR_GCM_SENDER_ID".equals(from)) {
            Logger.d("FlxPush", "PushListener.onMessageReceived message did not come from us");
            return;
        }
        // we ignore anything if this is missing
        String jsonStr = data.getString("default", null);
        // Without a "default" string there is nothing to decode, so the message is dropped.
        if (jsonStr == null) {
            Logger.d("FlxPush", "PushListener.onMessageReceived got empty message");
            return;
        }

        // we need to parse this to get the real details
        JSONObject obj;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Logger.d("FlxPush", "PushListener.onMessageReceived got: " + jsonStr);
            Logger.e("FlxPush", "PushListener.onMessageReceived failed decoding json", e);
            return;
        }

        // optString with a null fallback yields null only when the key is absent; that case is
        // logged as a warning and otherwise ignored.
        String type = obj.optString("type", null);
        if (type == null) {
            Logger.w("FlxPush", "PushListener.onMessageReceived got message with no type");
        }
        else if ("notification".equals(type)) {
            // A missing "class" counts as "promo"; a missing id, title, body or action comes back
            // as an empty string, which showNotification treats as absent.
            String pushType = obj.optString("class", "promo");
            String id = obj.optString("id");
            String title = obj.optString("title");
            String body = obj.optString("body");
            String action = obj.optString("action");
            showNotification(pushType, id, title, body, action);
        }
        else {
            Logger.w("FlxPush", "PushListener.onMessageReceived got unknown message type");
        }
    }

    /**
     * Skips the notification for the "hidden" type or when getOptStatus returns true for the type,
     * and in that case no impression is recorded either.
     */
    private void showNotification(String pushType, String id, String title, String body, String action) {
        // hidden type, or opted out of that type
        if ("hidden".equals(pushType) || components().mobilePush().getOptStatus(pushType)) {
            Logger.i("FlxPush", "PushListener.showNotification avoided due to pushType " + pushType);
            return;
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        // Low priority with auto-cancel, so tapping dismisses it; only the "promo" type gets a
        // category.
        builder.setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(2130837859);
        if ("promo".equals(pushType)) {
            builder.setCategory("promo");
        }

        // BigTextStyle shows the app name as summary and the full body when expanded; title and
        // body go on both builder and style so the collapsed and expanded views agree.
        android.support.v4.app.NotificationCompat.BigTextStyle style = new android.support.v4.app.NotificationCompat.BigTextStyle();
        String appName = getString(2131231203);
        style.setSummaryText(appName);

        // if we didn't get any title use the app name
        if (title == null || title.trim().isEmpty()) {
            // An empty or whitespace-only title falls back to the app name, e.g. "  " becomes
            // appName.
            title = appName;
        }
        builder.setContentTitle(title);
        style.setBigContentTitle(title);

        // set the text if we got one
        if (body != null && !body.trim().isEmpty()) {
            // A blank body leaves the content text unset rather than showing an empty line.
            builder.setContentText(body);
            style.bigText(body);
        }

        // add the intent to make the item do something after clicked
        Intent intent = new Intent(this, BootstrapActivity.class);
        intent.putExtra("bootstrap_origin_override", "push");
        if (id == null || id.trim().isEmpty()) {
            // A missing id, which arrives as "", becomes "default", so both the tracking extra and
            // the impression label always carry a value.
            id = "default";
        }
        intent.putExtra("bootstrap_track_magic", id);
        if (action != null && !action.trim().isEmpty()) {
            // A non-blank action is set as the intent's data URI for BootstrapActivity to act on;
            // otherwise the intent carries only the extras.
            intent.setData(Uri.parse(action));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so it always carries the newest id and action.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setStyle(style);

        // The fixed id 3 makes each new notification replace the previous one instead of stacking.
        manager.notify(3, builder.build());

        handleNotificationImpression(id);
    }

    /**
     * Logs warnings when the tag manager is not initialized or has no container, but sends the
     * event either way.
     */
    private void handleNotificationImpression(String id) {
        // warn if the tag manager isn't ready before we send the event
        if (!components().gaTagManager().isInitialized()) {
            Logger.w("FlxGa", "PushListener.handleNotificationImpression not initialized");
        }
        if (components().gaTagManager().getContainer() == null) {
            Logger.w("FlxGa", "PushListener.handleNotificationImpression container null!");
        }

        // Non-interaction event with category "Notifications", action "Impression", the push id as
        // label and value 0; dispatch and sendQueuedHits then send queued hits straight away.
        components().gaTracker().trackNonInteractionEvent(null, null, "Notifications", "Impression", id, 0);
        components().gaTagManager().dispatch();

        Analytics.sendQueuedHits();

        Logger.v("FlxGa", "PushListener.handleNotificationImpression sent for " + id);
    }

    /**
     * Static so code outside the service can record a tap; unlike the impression, this is an
     * interactive "Tap" event with the same category and label, and it is not dispatched here.
     */
    public static void handleNotificationClick(Context context, String id) {
        ElrorixComponent components = DiWrap.elrorixComponent(context);
        components.gaTracker().trackEvent(null, null, "Notifications", "Tap", id, 0);

        Logger.v("FlxGa", "PushListener.handleNotificationClick sent for " + id);
    }
}
