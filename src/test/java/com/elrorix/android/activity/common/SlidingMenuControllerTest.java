/*
 * Checks two account entries of the side menu. Sign up opens the registration web page, and
 * tickets, once the user is signed in and the upcoming-tickets response is cached, opens that
 * response's page. openMenu starts a feedback form from a plain activity, opens the drawer through
 * the screen's menu controller, and polls while drawing frames until the drawer reports open.
 */
package com.elrorix.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.elrorix.android.activity.WebViewPage;
import com.elrorix.android.data.TicketDao;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu's account entries: sign up and upcoming tickets. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuControllerTest {

    /**
     * Set by openMenu, so each test calls openMenu before using it.
     */
    private DecoratedActionBarFragmentActivity screen;

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    private void openMenu() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        Starter.launchFeedbackForm(from); // a web page, with the side menu
        screen = (DecoratedActionBarFragmentActivity) Screens.next(from);
        screen.slidingMenuDecorator.getSlidingMenuController().open();
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // drawn() always returns true, so it only adds a frame to each poll; the drawer state
        // decides the result.
        assertTrue(Screens.await(() -> drawn() && drawer.isDrawerOpen(GravityCompat.START), 5000));
    }

    /** Draws the screen, which steps the drawer's slide animation. */
    private boolean drawn() {
        // A 1x1 bitmap is enough, since only the side effect of drawing matters, not the pixels.
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    @Test
    public void signUpOpensTheRegistrationPage() throws Exception {
        openMenu();
        screen.findViewById(R.id.menu_signup).performClick();
        Intent signUp = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), signUp.getComponent().getClassName());
        // The URL is matched by a path substring, with the whole URL as the failure message.
        assertTrue(signUp.getStringExtra("KEY_URL"), signUp.getStringExtra("KEY_URL").contains("msk/mobile0/elrorixReg/?standalone=true"));
        Activity page = Screens.start(signUp);
        // The started web page must show the sign-up title string.
        assertTrue(Screens.visibleTexts(page).contains(screen.getString(R.string.signup_title)));
    }

    @Test
    public void ticketsOpenTheUpcomingTicketsPage() throws Exception {
        Screens.signIn();
        openMenu();
        // The tickets entry uses the cached upcoming response, so the test waits up to 10 s for
        // one that has a URL.
        assertTrue(Screens.await(() -> TicketDao.getCachedTicketUpcomingResponse() != null
                && TicketDao.getCachedTicketUpcomingResponse().url != null, 10000));
        screen.findViewById(R.id.menu_tickets).performClick();
        // Frames keep being drawn while waiting for a start. peek leaves the intent queued for the
        // read below.
        assertTrue(Screens.await(() -> drawn() && shadowOf(screen).peekNextStartedActivity() != null, 5000));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("KEY_URL");
        // Expected form: the host from the elrorix.api.host system property, theater 5501, movie
        // 770001, a 12-digit segment, then a deviceType query.
        assertTrue(url, url.matches("http://" + System.getProperty("elrorix.api.host") + "/tickets/5501/770001/\\d{12}\\?deviceType=.*"));
        // Following the tickets entry stores 9 as the last tab.
        assertEquals(9, ElrorixApplication.getLastTab());
    }
}
