/*
 * Tests the news web view activity's three ways in, plus sharing. With newId and url extras, the
 * given URL loads with "?d=m&t=l" appended, and the share menu starts a chooser whose wrapped
 * intent carries the URL without that query. A custom-scheme link carrying only an id loads a URL
 * built from that id, and a web link loads its own URL with the same query added.
 */
package net.elrorix.android.content.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;

import net.elrorix.android.R;
import net.elrorix.android.content.news.activities.NewsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

    private static NewsWebViewActivity open(Intent intent) {
        // setClass makes even action-and-data intents explicit, so the deep-link cases reach this
        // activity directly instead of going through intent resolution.
        intent.setClass(RuntimeEnvironment.getApplication(), NewsWebViewActivity.class);
        return Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void articleLoadsFromItsExtrasOrItsDeepLinkAndIsShared() {
        NewsWebViewActivity fromList = open(new Intent().putExtra("newId", "4401")
                .putExtra("url", "https://www.movies.example/noticias/five-lighthouse-films-4401"));
        WebView web = fromList.findViewById(R.id.wviNews);
        assertEquals("https://www.movies.example/noticias/five-lighthouse-films-4401?d=m&t=l", shadowOf(web).getLastLoadedUrl());

        MenuItem share = new RoboMenuItem(R.id.menu_share);
        // A RoboMenuItem with the menu_share id is passed straight to onOptionsItemSelected, with
        // no menu inflated.
        fromList.onOptionsItemSelected(share);
        Intent chooser = shadowOf(fromList).getNextStartedActivity();
        // The chooser wraps the actual share intent in EXTRA_INTENT, so the text is read from the
        // inner intent.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.movies.example/noticias/five-lighthouse-films-4401", sent.getStringExtra(Intent.EXTRA_TEXT));

        NewsWebViewActivity fromLink = open(new Intent(Intent.ACTION_VIEW, Uri.parse("movieapp://news/4402")));
        assertEquals("https://www.movies.example/noticias/title-4402?d=m&t=l",
                shadowOf((WebView) fromLink.findViewById(R.id.wviNews)).getLastLoadedUrl());

        NewsWebViewActivity fromWeb = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.movies.example/noticias/x-4403")));
        assertEquals("https://www.movies.example/noticias/x-4403?d=m&t=l",
                shadowOf((WebView) fromWeb.findViewById(R.id.wviNews)).getLastLoadedUrl());
    }
}
