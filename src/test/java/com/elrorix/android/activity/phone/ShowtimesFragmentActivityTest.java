/*
 * Launches the showtimes page for one movie on a date three days ahead and checks that only the
 * theaters playing it that day are listed, with their times. It also checks that the page stores
 * the date it was given as the app-wide showtimes date.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
public class ShowtimesFragmentActivityTest {

    @Test
    public void showtimesForAMovieOnAChosenDateListOnlyTheTheatersPlayingIt() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        // Sundial Summer opens in two days, at Riverside Twelve but not at Bijou on Fifth
        Date inThreeDays = DateTimeHelper.hoursToZero(new Date(System.currentTimeMillis() + 3 * 86400000L));
        Activity page = Screens.open(Screens.launched(
                c -> Starter.launchMovieShowtimesForDate(770004, inThreeDays, c)));

        List<String> texts = Screens.waitForTexts(page, "Sundial Summer", "Riverside Twelve", "06:45pm");
        assertTrue(texts.toString(), texts.contains("06:45pm"));
        assertFalse(texts.toString(), texts.contains("Bijou on Fifth"));
        // Date equality compares milliseconds, so the stored date must also sit at hour zero.
        assertEquals(inThreeDays, ElrorixApplication.getShowtimesDate());
    }
}
