/*
 * Opens one theater's page and checks its header, its showtimes and its favorite menu. It then
 * switches to another day and follows a showtime to the ticket page. The favorite flag and the
 * showtimes date are read back from static ElrorixApplication state that the page writes.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrorix.android.activity.WebViewNoNavPage;
import com.elrorix.android.utils.DateTimeHelper;

import java.util.Date;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TheaterFragmentActivityTest {

    @Test
    public void theaterPageShowsItsShowtimesAndAddsAndRemovesTheFavorite() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        Activity page = Screens.open(Screens.launched(c -> Starter.launchTheaterInfo(5501, c)));

        List<String> texts = Screens.waitForTexts(page, "Riverside Twelve", "120 River Rd, Maple Falls, 97401",
                "541-555-0142", "The Lantern Keepers", "Paper Comets", "Quarry Road");
        // A movie that does not play at this theater must not be listed.
        assertFalse(texts.toString(), texts.contains("Iron Orchard"));

        // Both menu items are addressed by raw resource ids: the first sets the stored favorite
        // flag for this theater and the second clears it.
        shadowOf(page).clickMenuItem(2131690419);
        assertTrue(ElrorixApplication.favoriteTheaterFlag("5501"));
        shadowOf(page).clickMenuItem(2131690420);
        assertFalse(ElrorixApplication.favoriteTheaterFlag("5501"));
    }

    @Test
    public void aShowtimeButtonOfAnotherDayOpensTheTicketPageForThatPerformance() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        // One day ahead at hour zero, the same form the page stores for the chosen day.
        Date tomorrow = DateTimeHelper.hoursToZero(new Date(System.currentTimeMillis() + 86400000L));
        Activity page = Screens.open(Screens.launched(c -> Starter.launchTheaterInfo(5501, c)));
        Screens.waitForTexts(page, "The Lantern Keepers");

        // Day tabs are labelled with the upper-case weekday, so the label is built with the same
        // formatter.
        Screens.click(page, DateTimeHelper.ONLY_DAY_IN_WEEK_FORMATTER.format(tomorrow).toUpperCase());
        Screens.waitForTexts(page, "The Lantern Keepers", "07:10pm");
        assertEquals(tomorrow, ElrorixApplication.getShowtimesDate());
        Intent next = Screens.click(page, "07:10pm");
        assertEquals(WebViewNoNavPage.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("KEY_URL");
        // The ticket URL carries the theater id, the movie id, then the day as year-month-day
        // followed by 1910, the 24-hour form of 07:10pm; the host comes from a system property.
        assertTrue(url, url.startsWith("http://" + System.getProperty("elrorix.api.host") + "/tickets/5501/770001/"
                + DateTimeHelper.YEAR_MONTH_DAY_FORMATTER.format(tomorrow) + "1910?"));
        // Opening the intent loads the ticket page, which must show the buy label.
        assertTrue(Screens.waitForTexts(Screens.open(next), "Buy Tickets").contains("Buy Tickets"));
    }
}
