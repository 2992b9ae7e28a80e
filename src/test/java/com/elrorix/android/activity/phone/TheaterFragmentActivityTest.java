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
import net.elrorix.android.Starter;
import net.elrorix.android.TheaterScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TheaterFragmentActivityTest {

    @Test
    public void theaterPageShowsItsShowtimesAndAddsAndRemovesTheFavorite() throws Exception {
        TheaterScreens.ready();
        Activity page = TheaterScreens.open(TheaterScreens.launched(c -> Starter.launchTheaterInfo(5501, c)));

        List<String> texts = TheaterScreens.waitFor(page, "Riverside Twelve", "120 River Rd, Maple Falls, 97401",
                "541-555-0142", "The Lantern Keepers", "Paper Comets", "Quarry Road");
        assertFalse(texts.toString(), texts.contains("Iron Orchard"));

        shadowOf(page).clickMenuItem(2131690419);
        assertTrue(ElrorixApplication.favoriteTheaterFlag("5501"));
        shadowOf(page).clickMenuItem(2131690420);
        assertFalse(ElrorixApplication.favoriteTheaterFlag("5501"));
    }

    @Test
    public void aShowtimeButtonOfAnotherDayOpensTheTicketPageForThatPerformance() throws Exception {
        TheaterScreens.ready();
        Date tomorrow = DateTimeHelper.hoursToZero(new Date(System.currentTimeMillis() + 86400000L));
        Activity page = TheaterScreens.open(TheaterScreens.launched(c -> Starter.launchTheaterInfo(5501, c)));
        TheaterScreens.waitFor(page, "The Lantern Keepers");

        TheaterScreens.tap(page, DateTimeHelper.ONLY_DAY_IN_WEEK_FORMATTER.format(tomorrow).toUpperCase());
        TheaterScreens.waitFor(page, "The Lantern Keepers", "07:10pm");
        assertEquals(tomorrow, ElrorixApplication.getShowtimesDate());
        TheaterScreens.tap(page, "07:10pm");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewNoNavPage.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("KEY_URL");
        assertTrue(url, url.contains("/tickets/5501/770001/" + DateTimeHelper.YEAR_MONTH_DAY_FORMATTER.format(tomorrow) + "1910"));
        assertTrue(TheaterScreens.waitFor(TheaterScreens.open(next), "Buy Tickets").contains("Buy Tickets"));
    }
}
