/*
 * Feeds push messages straight into the push listener service and checks which ones become
 * notifications and where a tap leads. Five messages are dropped: one from another sender,
 * unparsable JSON, a non-notification type, class hidden, and a class-less message sent after
 * opting out of promo. A message that is accepted is shown as notification 3, and its tap goes
 * through the bootstrap activity with the push id as the tracking extra. Before each test, the tag
 * manager setup runs on a worker thread while the main looper is idled, and then the listener is
 * created.
 */
package com.elrorix.android.mobilepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.di.DiWrap;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.MovieDetails;
import net.elrorix.android.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushListenerTest {
    /**
     * The sender the listener accepts. The second test shows that the same message from any other
     * sender is dropped.
     */
    private static final String SENDER = "YOUR_GCM_SENDER_ID";

    private PushListener listener;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startContentApi() throws Exception {
        ContentApiServer.start();
    }

    @Before
    public void createListener() throws Exception {
        // The tag manager set-up waits for its container on the main thread, which the test clock
        // never times out; it is done here off the main thread, as the launcher does.
        ElrorixApplication app = (ElrorixApplication) RuntimeEnvironment.getApplication();
        Thread gtm = new Thread(app::initGtmTask);
        gtm.start();
        // Idling the main looper while the worker runs lets the main-thread work it waits on go
        // ahead. The loop ends when the thread finishes.
        while (gtm.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A fresh listener is built for each test, after the tag manager setup has finished.
        listener = Robolectric.buildService(PushListener.class).create().get();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(String from, String json) {
        Bundle data = new Bundle();
        // The payload is a JSON string under the default key of the data bundle.
        data.putString("default", json);
        listener.onMessageReceived(from, data);
    }

    @Test
    public void notificationTapOpensTheLinkedMovieAsPush() throws Exception {
        receive(SENDER, "{\"type\":\"notification\",\"id\":\"p42\",\"title\":\"Paper Comets in 3D\","
                + "\"body\":\"Now in theaters\",\"action\":\"elrorix://movie?id=770002\"}");

        // Accepted messages in both tests end up as notification id 3.
        Notification shown = notifications.getNotification(3);
        assertEquals("Paper Comets in 3D", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now in theaters", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the content PendingIntent is what a tap would launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BootstrapActivity.class.getName(), tap.getComponent().getClassName());
        // The push id is carried as the bootstrap tracking extra. The second test shows it falling
        // back to default when the message has no id.
        assertEquals("p42", tap.getStringExtra("bootstrap_track_magic"));

        // Starting the tap intent leads from the bootstrap screen to the movie details page, after
        // which the tracker's origin is push.
        assertEquals(MovieDetails.class, Screens.follow(Screens.start(tap), 20000).getClass());
        assertEquals("push", DiWrap.elrorixComponent(listener).gaTracker().getOrigin());
    }

    @Test
    public void onlyOurNotificationsOfWantedTypesAreShown() {
        String promo = "{\"type\":\"notification\",\"title\":\"Hello\"}";
        // Each of the next five messages must be dropped, so no notification exists before the
        // news message below.
        receive("someone else", promo);
        receive(SENDER, "{not json");
        receive(SENDER, "{\"type\":\"survey\",\"title\":\"Hello\"}");
        receive(SENDER, "{\"type\":\"notification\",\"class\":\"hidden\",\"title\":\"Hello\"}");
        DiWrap.elrorixComponent(listener).mobilePush().setOptStatus("promo", true);
        receive(SENDER, promo);
        assertEquals(0, notifications.size());

        // another type the user did not opt out of, without title, id or action
        receive(SENDER, "{\"type\":\"notification\",\"class\":\"news\"}");
        Notification shown = notifications.getNotification(3);
        // Without a title, the notification uses the app name string. Without an action, the tap
        // intent carries no data URI.
        assertEquals(listener.getString(net.elrorix.android.R.string.notification_app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("default", tap.getStringExtra("bootstrap_track_magic"));
        assertNull(tap.getData());
    }
}
