/*
 * Opens the box office page as the top-level screen with the last tab set to 1, opens its side
 * menu with the menu key, and checks its entries. At home starts the DVD page as a top-level page,
 * in theaters only closes the menu because it is the current page, and settings is started without
 * the top-level flag and brought to the front. menuOpened and tap call the drawer's computeScroll
 * on each poll so that its slide advances.
 */
package com.elrorix.android.activity.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import net.elrorix.android.BoxOfficePage;
import net.elrorix.android.DvdPage;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.SettingsPage;
import net.elrorix.android.Starter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The side menu on the box office page: the menu key opens it and its entries lead to the other pages. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuDecoratorTest {

    /**
     * The box office page, started afresh before each test.
     */
    private Activity page;

    /** Runs frames (Robolectric draws none, so the drawer's slide is stepped here) until the menu is fully open. */
    private boolean menuOpened() throws Exception {
        DrawerLayout drawer = (DrawerLayout) page.findViewById(R.id.drawer_layout);
        // The predicate open -> open takes the Boolean itself as the stop test, so the call
        // returns the last value read, which is false on timeout.
        return Screens.await(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(page.findViewById(R.id.sliding_menu));
        }, open -> open, 5000);
    }

    @Before
    public void openMenuOnBoxOffice() throws Exception {
        Screens.ready();
        // Last tab 1 makes the top-level intent open the box office page, as the assertion below
        // checks.
        ElrorixApplication.setLastTab(1);
        page = Screens.start(Starter.getPhoneTopLevelIntent(RuntimeEnvironment.getApplication()));
        assertEquals(BoxOfficePage.class, page.getClass());
        pressMenuKey();
        assertTrue(menuOpened());
    }

    private void pressMenuKey() {
        // A down event followed by an up event makes one full press of the menu key.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    /** Taps a menu entry and returns what the page started once the drawer has closed, if anything. */
    private Intent tap(int entry) throws Exception {
        page.findViewById(entry).performClick();
        View drawer = page.findViewById(R.id.drawer_layout);
        // peek leaves the intent queued. The result is null if nothing starts within 3000 ms,
        // which the current-page test relies on.
        return Screens.await(() -> {
            drawer.computeScroll();
            return shadowOf(page).peekNextStartedActivity();
        }, started -> started != null, 3000);
    }

    @Test
    public void atHomeEntryOpensTheDvdPageAsATopLevelPage() throws Exception {
        Intent next = tap(R.id.menu_at_home);

        assertEquals(DvdPage.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FlxTopLevel", false));
    }

    @Test
    public void currentPageOnlyClosesTheMenuAndLowerLevelPagesAreBroughtToFront() throws Exception {
        // Tapping the current page's own entry starts nothing and leaves the menu not visible.
        assertNull(tap(R.id.menu_in_theaters));
        assertFalse(((DrawerLayout) page.findViewById(R.id.drawer_layout)).isDrawerVisible(page.findViewById(R.id.sliding_menu)));

        pressMenuKey();
        // This result is not asserted; the settings checks below decide the test.
        menuOpened();
        Intent settings = tap(R.id.menu_rl_settings);
        assertEquals(SettingsPage.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.hasExtra("FlxTopLevel"));
        // Settings is not top level: it has no FlxTopLevel extra, and the reorder flag brings an
        // existing instance to the front.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
