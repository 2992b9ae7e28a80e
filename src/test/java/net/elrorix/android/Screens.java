package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.bootstrap.StartupTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives activities under Robolectric the way the system would: starts one, follows the activity
 * it starts in turn, and waits for background work to show on screen.
 */
public final class Screens {
    private static final long SETTLE_MILLIS = 2000;

    public static Activity start(Intent intent) throws Exception {
        runStartupTasks();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the app's secondary startup tasks off the main thread, as the launcher does, so that a
     * screen started directly finds them done (run on the main thread they would wait for the tag
     * manager's callback, which only the main looper delivers).
     */
    private static void runStartupTasks() throws InterruptedException {
        if (StartupTaskManager.instance().hasSecondaryAppProcTasksRun()) {
            return;
        }
        Thread tasks = new Thread(() -> StartupTaskManager.instance().runSecondaryAppProcTasks(RuntimeEnvironment.getApplication()));
        tasks.start();
        while (tasks.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.join(20);
        }
    }

    /**
     * Follows started activities until one stays. The bootstrap activity always hands on, so it is
     * waited for up to the given time; another screen stays once it has started nothing for a while.
     */
    public static Activity follow(Activity activity, long timeoutMillis) throws Exception {
        while (true) {
            Intent next = null;
            long start = System.currentTimeMillis();
            long wait = activity instanceof BootstrapActivity ? timeoutMillis : SETTLE_MILLIS;
            while (next == null && (activity.isFinishing() || System.currentTimeMillis() - start < wait)
                    && System.currentTimeMillis() - start < timeoutMillis) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
    }

    /** Runs the main looper until the screen's visible texts satisfy the condition, or the time is up. */
    public static List<String> waitForTexts(Activity activity, Predicate<List<String>> done, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> texts = visibleTexts(activity);
        while (!done.test(texts) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = visibleTexts(activity);
        }
        return texts;
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private Screens() {
    }
}
