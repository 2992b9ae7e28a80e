/*
 * Tests the box-office widget as a placed widget. Each test starts with a newly created widget,
 * waits for its title view to show the expected movie, then clicks views in the widget's layout.
 * It then reads either the activity that was started or the title shown next. The After method
 * drains AsyncTask's pool and the main looper, so poster loads finish inside the test that started
 * them.
 */
package com.elrorix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrorix.android.activity.phone.SearchFragmentActivity;
import com.elrorix.android.bootstrap.BootstrapActivity;

import java.util.concurrent.ThreadPoolExecutor;

import net.elrorix.android.MovieDetails;
import net.elrorix.android.R;
import net.elrorix.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Widget id returned by createWidget; every lookup of the widget's current view goes through
     * it.
     */
    private int id;

    @Before
    public void placeWidget() throws Exception {
        Screens.ready();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        id = widgets.createWidget(WidgetProvider.class, R.layout.widget_movie);
    }

    /** The posters load in AsyncTasks: their results are shown in this test, not in the next one's start. */
    @After
    public void postersLoaded() throws Exception {
        // AsyncTask.THREAD_POOL_EXECUTOR is cast to ThreadPoolExecutor so its active count and
        // queue can be read. The wait ends when both are empty, or after 20 s. The final idle runs
        // whatever those tasks posted to the main thread.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Screens.await(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty(), 20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the widget's title text for up to 20 s until it equals expected, then returns it. The
     * view is fetched again on each poll so later updates are seen.
     */
    private String titleShown(String expected) throws Exception {
        return Screens.await(() -> String.valueOf(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText()),
                expected::equals, 20000);
    }

    /**
     * Clicks a view in the widget and returns the class name of the activity that click started.
     * Reading the start also removes it from the queue, so each tap sees only its own start.
     */
    private String tap(int view) {
        widgets.getViewFor(id).findViewById(view).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void updateShowsTheTopBoxOfficeMovieAndItsTapsOpenTheApp() throws Exception {
        assertEquals("The Lantern Keepers", titleShown("The Lantern Keepers"));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_message).getVisibility());

        // A click on the info area opens MovieDetails for the shown movie's id.
        widgets.getViewFor(id).findViewById(R.id.widget_info_area).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(770001L, details.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0));
        assertEquals(BootstrapActivity.class.getName(), tap(R.id.widget_logo));
        assertEquals(SearchFragmentActivity.class.getName(), tap(R.id.widget_search));
    }

    @Test
    public void pagerWrapsAroundBothEndsOfTheList() throws Exception {
        titleShown("The Lantern Keepers");

        // Up from the first entry wraps to the last one, and down from the last wraps back to the
        // first.
        widgets.getViewFor(id).findViewById(R.id.widget_up).performClick();
        assertEquals("Quarry Road", titleShown("Quarry Road"));
        widgets.getViewFor(id).findViewById(R.id.widget_down).performClick();
        assertEquals("The Lantern Keepers", titleShown("The Lantern Keepers"));
    }
}
