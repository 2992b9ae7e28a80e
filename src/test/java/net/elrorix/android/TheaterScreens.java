package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.widget.ShowtimesWidgetRemoteViewsService;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/** Start-up and launch helpers for the theater, showtimes and search tests. */
public final class TheaterScreens {

    /**
     * Waits for the application's background start (prefs loaded, showtimes widget switched off),
     * runs the secondary start-up tasks off the main thread as BootstrapActivity does, and picks
     * Maple Falls (97401) as the user's location, as the location picker would.
     */
    public static void ready() throws Exception {
        ContentApiServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ComponentName widget = new ComponentName(app, ShowtimesWidgetRemoteViewsService.class);
        Thread tasks = new Thread(() -> StartupTaskManager.instance().runSecondaryAppProcTasks(app));
        tasks.start();
        long end = System.currentTimeMillis() + 20000;
        while ((tasks.isAlive() || app.getPackageManager().getComponentEnabledSetting(widget)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.join(50);
        }
        ElrorixApplication.setUserLocation(DiWrap.elrorixComponent(app).locationControl(), 44.052, -123.086, "97401");
        ElrorixApplication.setUseLocationServiceFlag(false);
    }

    public static Activity open(Intent intent) throws Exception {
        return Screens.follow(Screens.start(intent), 20000);
    }

    /** Waits until the screen shows all the texts; returns the visible texts. */
    public static List<String> waitFor(Activity screen, String... texts) throws InterruptedException {
        return Screens.waitForTexts(screen, t -> t.containsAll(Arrays.asList(texts)), 20000);
    }

    /** Taps the first visible view showing the text: its nearest clickable view, else its list row. */
    public static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent a Starter launch method starts. */
    public static Intent launched(Consumer<Context> launch) {
        Intent[] out = new Intent[1];
        launch.accept(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                out[0] = intent;
            }
        });
        return out[0];
    }

    private TheaterScreens() {
    }
}
