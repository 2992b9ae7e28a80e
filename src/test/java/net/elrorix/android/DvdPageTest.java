/*
 * Drives the DVD page through the starter and reads the texts of its top fragment as they load.
 * One test opens the coming-soon tab and checks both its rows and which tab is selected. The other
 * clicks the Drama category in the browse list and follows it to a genre page that lists only that
 * genre and uses it as its title.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import net.elrorix.android.lvi.LviCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DvdPageTest {

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
    }

    private static List<String> pageTexts(DvdPage page, String expected) throws Exception {
        // Unlike the box-office helper, this one also waits while the top fragment has no view
        // yet, returning an empty list until the expected text shows or 20 seconds pass.
        return Screens.await(() -> page.getTopFragment() == null || page.getTopFragment().getView() == null
                ? Collections.<String>emptyList() : Screens.texts(page.getTopFragment().getView()),
                t -> t.contains(expected), 20000);
    }

    @Test
    public void comingSoonTabListsDiscsNotYetReleased() throws Exception {
        DvdPage page = (DvdPage) Screens.start(Screens.launched(c -> Starter.launchDvd(c, 2)));

        List<String> texts = pageTexts(page, "Velvet Cartographers");
        assertTrue(texts.toString(), texts.contains("The Lantern Keepers"));
        TabLayout tabs = (TabLayout) Screens.find(page, v -> v instanceof TabLayout);
        // The selected tab's label shows that launch argument 2 landed on the coming-soon tab.
        assertEquals("Coming Soon", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        assertFalse(texts.toString(), texts.contains("The Quiet Harbour"));
    }

    @Test
    public void browseCategoryOpensItsGenreOnItsOwnPage() throws Exception {
        DvdPage page = (DvdPage) Screens.start(Screens.launched(c -> Starter.launchDvd(c, 0)));
        pageTexts(page, "Drama");
        // Takes the first list view found under the top fragment's view, the browse list.
        ListView list = (ListView) Screens.views(page.getTopFragment().getView(), v -> v instanceof ListView).get(0);
        ListAdapter rows = list.getAdapter();
        // Clicks every row whose item is a category named Drama, passing no view and using the
        // position as the id; with no such row nothing is started and the next check finds no
        // intent.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof LviCategory && "Drama".equals(((LviCategory) rows.getItem(i)).mCategory)) {
                list.performItemClick(null, i, i);
            }
        }
        // The click only records the started intent, which Screens.start below turns into the
        // genre page.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DvdFragmentPage.class.getName(), next.getComponent().getClassName());

        Activity genre = Screens.start(next);
        List<String> texts = Screens.waitForTexts(genre, t -> t.contains("The Quiet Harbour"), 20000);
        assertTrue(texts.toString(), texts.contains("The Quiet Harbour"));
        assertFalse(texts.toString(), texts.contains("Paper Comets"));
        // The genre page's action bar title must be the category that was clicked.
        assertEquals("Drama", String.valueOf(((DvdFragmentPage) genre).getSupportActionBar().getTitle()));
    }
}
