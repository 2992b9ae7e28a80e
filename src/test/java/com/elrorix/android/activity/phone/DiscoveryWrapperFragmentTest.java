/*
 * Opens the DVD page on its coming-soon tab and drives the discovery filter. The test opens the
 * filter, picks a sort, clears the genres, ticks one genre and closes it again. The list must then
 * narrow and the filter row must summarise the choice. The helpers read only the page's top
 * fragment, so they act on whatever fragment the page currently shows.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.elrorix.android.DvdPage;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DiscoveryWrapperFragmentTest {

    /**
     * Set at the start of the test, before either helper runs.
     */
    private DvdPage page;

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
    }

    private List<String> pageTexts(Predicate<List<String>> done) throws Exception {
        // Yields an empty list while the top fragment or its view is missing, so the wait keeps
        // polling.
        return Screens.await(() -> page.getTopFragment() == null || page.getTopFragment().getView() == null
                ? Collections.<String>emptyList() : Screens.texts(page.getTopFragment().getView()), done, 20000);
    }

    private void click(Predicate<View> which) {
        // Clicks the first matching view in the top fragment, then idles the main looper so the
        // click's queued work runs; get(0) throws if nothing matches.
        Screens.views(page.getTopFragment().getView(), which).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterScreenNarrowsTheComingSoonDiscsAndSummarisesTheChoice() throws Exception {
        page = (DvdPage) Screens.start(Screens.launched(c -> Starter.launchDvd(c, 2)));
        pageTexts(t -> t.contains("Velvet Cartographers"));

        // The same layout id opens the filter here and closes it again after the choices are made.
        click(v -> v.getId() == R.id.discovery_filter_layout);
        click(v -> v.getId() == R.id.rdoSortScore);
        // Clicking the all-genres box before Drama leaves Drama as the only genre, so the summary
        // reads just the sort and Drama.
        click(v -> v.getId() == R.id.chkGenreAll);
        click(Screens.withText("Drama").and(v -> v instanceof CheckBox));
        click(v -> v.getId() == R.id.discovery_filter_layout);

        // The wait needs both the new title and the loss of the old one, since the list is rebuilt
        // after the filter closes.
        List<String> texts = pageTexts(t -> t.contains("The Lantern Keepers") && !t.contains("Velvet Cartographers"));
        assertFalse(texts.toString(), texts.contains("Velvet Cartographers"));
        View summary = page.getTopFragment().getView().findViewById(R.id.discovery_filter_open);
        assertEquals("Tomatometer, Drama", String.valueOf(((TextView) summary).getText()));
    }
}
