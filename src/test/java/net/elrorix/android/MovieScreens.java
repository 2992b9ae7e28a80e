package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrorix.android.bootstrap.StartupTaskManager;

import java.util.function.Consumer;

import net.elrorix.android.data.ProfileDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start-up, launch and click helpers for the movie, trailer, actor, photo and review tests. */
public final class MovieScreens {

    /**
     * Starts the content API stand-in and runs the secondary start-up tasks off the main thread, as
     * BootstrapActivity does. Nobody is signed in.
     */
    public static void ready() throws Exception {
        ContentApiServer.start();
        Thread tasks = new Thread(() -> StartupTaskManager.instance().runSecondaryAppProcTasks(RuntimeEnvironment.getApplication()));
        tasks.start();
        while (tasks.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.join(50);
        }
        ProfileDao.resetUser();
    }

    /** The intent a Starter launch method starts from an activity. */
    public static Intent launched(Consumer<Activity> launch) {
        Activity from = Robolectric.setupActivity(Activity.class);
        launch.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Clicks the shown text (or the row holding it) and returns the intent the screen started. */
    public static Intent click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private MovieScreens() {
    }
}
