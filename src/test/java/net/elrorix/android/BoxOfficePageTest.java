/*
 * Drives the box-office pages through the starter, reading the texts of the pager's top fragment
 * as they load. One test checks the coming-soon tab's list and date subheaders. The other follows
 * the See All link under opening this week to its own page.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A very tall screen lets the lists lay out far more rows at once, so texts further down can be
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class BoxOfficePageTest {

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
    }

    /**
     * Polls the top fragment's view texts for up to 20 seconds until the expected text appears;
     * while there is no top fragment it yields an empty list and keeps waiting.
     */
    private static List<String> pageTexts(Activity page, String expected) throws Exception {
        SplitPanePagerActivity pager = (SplitPanePagerActivity) page;
        return Screens.await(() -> pager.getTopFragment() == null ? java.util.Collections.<String>emptyList()
                : Screens.texts(pager.getTopFragment().getView()), t -> t.contains(expected), 20000);
    }

    @Test
    public void comingSoonTabListsOnlyUpcomingMoviesUnderTheirReleaseDates() throws Exception {
        // The number passed to launchBoxOffice picks the starting tab, 1 here and 0 in the next
        // test.
        Activity page = Screens.start(Screens.launched(c -> Starter.launchBoxOffice(c, 1)));

        List<String> texts = pageTexts(page, "Iron Orchard");
        assertTrue(texts.toString(), texts.contains("Sundial Summer"));
        assertFalse(texts.toString(), texts.contains("The Lantern Keepers"));
        // each release date opens its own subheader, the soonest first
        int sundial = texts.indexOf("Sundial Summer");
        int iron = texts.indexOf("Iron Orchard");
        // Sundial Summer must have something before it, its date header, and at least one row must
        // sit between it and Iron Orchard; with a header at 0, Sundial at 1, a second header at 2
        // and Iron at 3, both hold.
        assertTrue(texts.toString(), sundial > 0 && iron > sundial + 1);
    }

    @Test
    public void seeAllUnderOpeningThisWeekOpensTheOpeningThisWeekPage() throws Exception {
        Activity page = Screens.start(Screens.launched(c -> Starter.launchBoxOffice(c, 0)));
        // Waits for the link to show before clicking, since the page fills in asynchronously.
        pageTexts(page, "See All  >");

        Screens.find(page, Screens.withText("See All  >")).performClick();
        // The click only records the intent on the shadow, and Screens.start then turns it into
        // the next activity.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OtwPage.class.getName(), next.getComponent().getClassName());

        Activity otw = Screens.start(next);
        List<String> texts = Screens.waitForTexts(otw, t -> t.contains("Quarry Road"), 20000);
        assertTrue(texts.toString(), texts.contains("Opening This Week"));
        assertTrue(texts.toString(), texts.contains("Sundial Summer"));
        assertFalse(texts.toString(), texts.contains("Paper Comets"));
    }
}
