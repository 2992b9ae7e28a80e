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
import android.widget.TextView;

import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.widget.ShowtimesWidgetRemoteViewsService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the list-screen tests: app start-up, launch intents, texts and views of a subtree. */
public final class Lists {

    /**
     * Waits for the application's background start-up (prefs loaded, widgets switched) and runs the
     * secondary start-up tasks off the main thread, as BootstrapActivity does, so that a screen can
     * be started directly afterwards.
     */
    public static void awaitAppStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName last = new ComponentName(app, ShowtimesWidgetRemoteViewsService.class);
        Thread tasks = new Thread(() -> StartupTaskManager.instance().runSecondaryAppProcTasks(app));
        tasks.start();
        long end = System.currentTimeMillis() + 20000;
        while ((tasks.isAlive() || app.getPackageManager().getComponentEnabledSetting(last)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.join(50);
        }
    }

    /** The intent a Starter-style launch method starts from the given context. */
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

    /** Advances the main looper's clock (animations, drawers) until the condition holds. */
    public static <T> T await(Supplier<T> value, Predicate<T> done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        T v = value.get();
        while (!done.test(v) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = value.get();
        }
        return v;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (View v : views(view, v -> v instanceof TextView)) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        return out;
    }

    /** Visible views of the subtree that match. */
    public static List<View> views(View view, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        collect(view, match, out);
        return out;
    }

    public static View find(Activity activity, Predicate<View> match) {
        List<View> found = views(activity.getWindow().getDecorView(), match);
        return found.isEmpty() ? null : found.get(0);
    }

    public static Predicate<View> withText(String text) {
        return v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim());
    }

    private static void collect(View view, Predicate<View> match, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, out);
            }
        }
    }

    private Lists() {
    }
}
