/*
 * Turns on the news display override, opens the box office page on its news tab and waits for the
 * news list fragment to show. Articles must appear newest first and an unpublished one must be
 * hidden. Tapping a card must start a browser view intent for the article's page.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elrorix.android.di.DiWrap;

import java.util.Collections;
import java.util.List;

import net.elrorix.android.BoxOfficePage;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class NewsListFragmentTest {

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
    }

    @Test
    public void newsTabListsPublishedArticlesNewestFirstAndOpensOneInTheBrowser() throws Exception {
        // Set before launch, so the page is built with the override already in place.
        DiWrap.elrorixComponent(RuntimeEnvironment.getApplication()).experiments().newsPageDisplay().setOverride(true);
        BoxOfficePage page = (BoxOfficePage) Screens.start(Screens.launched(c -> Starter.launchBoxOffice(c, 2)));

        String newest = "Five lighthouse films to watch before winter";
        // Only a NewsListFragment with a view counts; any other top fragment yields an empty list
        // and the wait continues.
        List<String> texts = Screens.await(() -> page.getTopFragment() instanceof NewsListFragment && page.getTopFragment().getView() != null
                ? Screens.texts(page.getTopFragment().getView()) : Collections.<String>emptyList(), t -> t.contains(newest), 20000);
        // If the older headline were missing, indexOf would give -1 and the check would fail, so
        // both must be present.
        assertTrue(texts.toString(), texts.indexOf(newest) < texts.indexOf("Critics pick the year's quietest thrillers"));
        assertFalse(texts.toString(), texts.contains("Coming next week (not yet published)"));

        View card = Screens.find(page, Screens.withText(newest));
        // Climbs from the headline text through its parents to the card layout, whose click is the
        // one that opens the article.
        while (card.getId() != R.id.news_card_layout) {
            card = (View) card.getParent();
        }
        card.performClick();
        // The shadow records the started intent instead of opening a browser.
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertTrue(article.getDataString(), article.getDataString().endsWith("/news/4401"));
        assertTrue(Screens.served(article.getDataString()).startsWith("text/html"));
    }
}
