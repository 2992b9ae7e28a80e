package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.widget.ShowtimesWidgetRemoteViewsService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.elrorix.android.data.ProfileDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start-up, sign-in and waiting helpers for the account and my-movies tests. */
public final class Accounts {
    private static String host;

    /**
     * Starts the content API stand-in, waits for the application's background start and runs the
     * secondary start-up tasks off the main thread, as BootstrapActivity does. Nobody is signed in.
     */
    public static void ready() throws Exception {
        // Robolectric resets system properties after each test; the app keeps the first host
        if (host != null && System.getProperty("elrorix.api.host") == null) {
            System.setProperty("elrorix.api.host", host);
        }
        ContentApiServer.start();
        host = System.getProperty("elrorix.api.host");
        Context app = RuntimeEnvironment.getApplication();
        ComponentName last = new ComponentName(app, ShowtimesWidgetRemoteViewsService.class);
        Thread tasks = new Thread(() -> StartupTaskManager.instance().runSecondaryAppProcTasks(app));
        tasks.start();
        await(() -> !tasks.isAlive() && app.getPackageManager().getComponentEnabledSetting(last)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 20000);
        ProfileDao.resetUser();
    }

    /** Signs jwren in the way LoginPageFragment does. */
    public static void signIn() throws Exception {
        ElrorixApplication.setTosAccepted(true);
        ProfileDao.loginUser("jwren", "lantern42", "FLX");
        AccountManager.instance().onFlxLogin();
        ProfileDao.fetchUser(RuntimeEnvironment.getApplication(), "LB");
    }

    /** The activity the given one started last, started in turn. */
    public static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper, its clock too (animations), until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Accounts() {
    }
}
