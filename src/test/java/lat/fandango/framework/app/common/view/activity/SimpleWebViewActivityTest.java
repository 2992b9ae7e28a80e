/*
 * Tests SimpleWebViewActivity from its start helper through to its WebViewClient. The start intent
 * is captured from a caller activity and used to build the page, which shows the given title in
 * its toolbar and loads the given URL. Links are passed straight to shouldOverrideUrlLoading.
 * Phone and mail links become outgoing intents and return true, while ordinary web links return
 * false and stay in the view.
 */
package lat.fandango.framework.app.common.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Screen;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    @Test
    public void showsThePageUnderItsTitleAndHandsPhoneLinksToTheDialer() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleWebViewActivity.start(caller, "https://www.movies.example/faq", "Help", Screen.FAQ);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();

        assertEquals("Help", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        WebView web = page.findViewById(R.id.simpleWebView);
        assertEquals("https://www.movies.example/faq", shadowOf(web).getLastLoadedUrl());

        // A tel link is handled by the activity: it starts an ACTION_VIEW intent with the same
        // URI, and returning true keeps the WebView from loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        // An ordinary web link returns false, leaving the load to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.movies.example/next"));

        // Built from an intent that carries no URL, the activity finishes at once.
        SimpleWebViewActivity blank = Robolectric.buildActivity(SimpleWebViewActivity.class,
                new Intent(caller, SimpleWebViewActivity.class)).setup().get();
        assertTrue(blank.isFinishing());
    }

    @Test
    public void mailLinksHandTheRecipientsOnAsStringArrays() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleWebViewActivity.start(caller, "https://www.movies.example/contact", "Contact", Screen.FAQ);
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.simpleWebView);

        // The mailto link is split into parts. The address before the question mark becomes
        // EXTRA_EMAIL and cc becomes EXTRA_CC, both as String arrays. The subject is
        // percent-decoded, so %20 becomes a space.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mailto:help@movies.example?cc=desk@movies.example&subject=Lost%20ticket"));
        // The mail goes out as an ACTION_SEND intent, not as a view of the mailto URI.
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@movies.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"desk@movies.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Lost ticket", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
