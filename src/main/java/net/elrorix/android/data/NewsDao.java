/*
 * Converts the first page of editorial articles, 20 per page, into the NewsStory model the older
 * screens read. Each story takes its title, link URL and image URL from the article.
 */
package net.elrorix.android.data;

import com.elrorix.android.model.NewsItem;

import java.util.ArrayList;

import net.elrorix.android.model.NewsStory;

/**
 * The news list of the older screens: the first page of editorial articles (through
 * com.elrorix.android.data.NewsDao) as NewsStory items.
 */
public class NewsDao {

    private static final int PAGE_SIZE = 20;

    public static ArrayList<NewsStory> getNewsItemList() throws DaoException {
        final ArrayList<NewsItem> items = new ArrayList<>();
        // The other NewsDao fills the list in place, starting at page 1.
        com.elrorix.android.data.NewsDao.getNewsArticles(items, 1, PAGE_SIZE);
        final ArrayList<NewsStory> stories = new ArrayList<>(items.size());
        for (NewsItem item : items) {
            final NewsStory story = new NewsStory();
            story.mTitle = item.getTitle();
            // Articles supply no description here, so the field is always set empty.
            story.mDescription = "";
            story.mSource = item.getLinkUrl();
            story.mThumbnailUrl = item.getImageUrl();
            stories.add(story);
        }
        return stories;
    }
}
