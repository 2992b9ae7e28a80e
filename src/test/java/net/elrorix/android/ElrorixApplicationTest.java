/*
 * Checks what the application's start leaves behind. It polls the package manager until the widget
 * component switches are done, then checks which widget components are on and off. It also checks
 * the country code and distance unit chosen for the default, British and German locales.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elrorix.android.widget.ShowtimesWidgetProvider;
import com.elrorix.android.widget.ShowtimesWidgetRemoteViewsService;
import com.elrorix.android.widget.WidgetConfigChangeService;
import com.elrorix.android.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the application's start sets up: widgets, country and distance unit. */
@RunWith(RobolectricTestRunner.class)
public class ElrorixApplicationTest {

    /**
     * Reads the enabled setting for a component in the app's own package; a component never
     * switched reports the default state, not enabled or disabled.
     */
    private static int state(Class<?> component) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void startEnablesTheBoxOfficeWidgetAndDisablesTheShowtimesWidget() throws Exception {
        // the start's background tasks end with the widget switches
        long end = System.currentTimeMillis() + 10000;
        // Loops until the last switch, the showtimes remote-views service being disabled, or until
        // 10 seconds pass, idling the main looper so posted work runs and sleeping 20 ms between
        // checks so background work can progress.
        while (state(ShowtimesWidgetRemoteViewsService.class) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(WidgetProvider.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(WidgetConfigChangeService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ShowtimesWidgetProvider.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ShowtimesWidgetRemoteViewsService.class));
        // Robolectric's default locale is US English, which gives the code "us" and miles.
        assertEquals("us miles", ElrorixApplication.getCountryCode() + " " + unit());
    }

    private static String unit() {
        // The test reads a distance type of 0 as miles and any other value as kilometers.
        return ElrorixApplication.getDistanceType() == 0 ? "miles" : "km";
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void greatBritainIsCalledUkAndUsesMiles() {
        Screens.usFormatters();
        // A British locale is reported as "uk", not "gb", and keeps miles.
        assertEquals("uk miles", ElrorixApplication.getCountryCode() + " " + unit());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void otherCountriesUseKilometers() {
        Screens.usFormatters();
        // A German locale gives "de" and kilometers.
        assertEquals("de km", ElrorixApplication.getCountryCode() + " " + unit());
    }
}
