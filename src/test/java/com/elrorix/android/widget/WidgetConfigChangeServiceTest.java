/*
 * Checks that a configuration change delivered to WidgetConfigChangeService leads to a refresh
 * broadcast aimed at WidgetProvider. The service is created and started through a
 * ServiceController, then handed a copy of the current configuration with the orientation flipped.
 * The test polls the application's recorded broadcasts for the result.
 */
package com.elrorix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import net.elrorix.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigChangeServiceTest {

    @Test
    public void rotationRefreshesTheBoxOfficeWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service's start runs the once-per-process tasks; off the main thread, as the launcher does
        Screens.runStartupTasks();
        ServiceController<WidgetConfigChangeService> controller =
                Robolectric.buildService(WidgetConfigChangeService.class, new Intent()).create().startCommand(0, 1);
        // The current configuration is copied and only its orientation is flipped, so the change
        // is a rotation whichever way the device starts: portrait becomes landscape and landscape
        // becomes portrait.
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.get().onConfigurationChanged(rotated);

        Intent refresh = null;
        // The refresh may be sent from another thread, so the loop sleeps in 50 ms steps against a
        // 10 s wall-clock deadline. It keeps the last broadcast whose component class lies in the
        // widget package.
        long end = System.currentTimeMillis() + 10000;
        while (refresh == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getComponent() != null && sent.getComponent().getClassName().startsWith(WidgetProvider.class.getPackage().getName())) {
                    refresh = sent;
                }
            }
        }
        // The refresh must target WidgetProvider with the widget action and carry KEY_REFRESH set
        // to true.
        assertEquals(WidgetProvider.class.getName(), refresh.getComponent().getClassName());
        assertEquals("elrorix.intent.action.widget", refresh.getAction());
        assertTrue(refresh.getBooleanExtra("KEY_REFRESH", false));
    }
}
