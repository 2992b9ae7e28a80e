/*
 * Reads news pages from the content API server to check how paging ends, and checks that parsing
 * an item with no title gives an empty formatted title.
 */
package com.elrorix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorix.android.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ContentApiServer;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDaoTest {

    /**
     * Fetches one page into a fresh list and keeps only the titles, so a whole page can be
     * compared as a single string.
     */
    private static List<String> page(int page, int size) throws Exception {
        List<NewsItem> items = new ArrayList<>();
        NewsDao.getNewsArticles(items, page, size);
        List<String> titles = new ArrayList<>();
        for (NewsItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void pagesFollowOnAndEndWithAnEmptyPage() throws Exception {
        ContentApiServer.start();
        // Page 3 of size 2 returns a single title, a short last page. Page 2 of size 5 lies past
        // the last article and comes back empty rather than as an error.
        assertEquals("[First look: Iron Orchard, Drive-in season extended in Cedar Bend]", page(2, 2).toString());
        assertEquals("[Critics pick the year's quietest thrillers]", page(3, 2).toString());
        assertTrue(page(2, 5).isEmpty());
    }

    @Test
    public void anItemWithoutATitleHasAnEmptyFormattedTitle() throws Exception {
        List<NewsItem> items = new ArrayList<>();
        NewsItem.parseNewsArray(new JSONArray("[{\"ID\": 4407, \"type\": \"post\", \"link\": \"/news/4407\"}]"), items);
        // Without a title key, the formatted title must be an empty string. A null value would
        // throw on toString instead.
        assertEquals("", items.get(0).getFormattedTitle().toString());
    }
}
