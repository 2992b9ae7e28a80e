/*
 * Tests the user's movie lists. The want-to-see list is read section by section by content
 * description for a signed-in user, and opening it sets the last tab to 4. The ratings list must
 * re-sort after a choice in the sort dialog. The owned-movies tab opens a migration page whose
 * banner sends the user to the video app's store listing.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.activity.common.UvMigratedActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Want to see, my ratings and movies I own. */
@RunWith(RobolectricTestRunner.class)
public class MyMoviesTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    @Test
    public void wantToSeeListsTheSignedInUsersMoviesByReleaseWindow() throws Exception {
        Screens.signIn();
        Activity wts = Screens.start(Screens.launched(Starter::launchMyWTS));
        // The upcoming section is polled for up to 15 seconds, since the lists load
        // asynchronously.
        assertTrue(Screens.await(() -> texts(wts, "WTS: Upcoming").contains("Iron Orchard"), 15000));
        assertTrue(texts(wts, "WTS: Upcoming").contains("Sundial Summer"));
        assertFalse(texts(wts, "WTS: Theaters").contains("Sundial Summer"));
        // Opening the want-to-see page records tab 4 as the last tab.
        assertEquals(4, ElrorixApplication.getLastTab());
    }

    /** The texts in the want-to-see section whose list carries the given description. */
    private static List<String> texts(Activity wts, String section) {
        ArrayList<View> lists = new ArrayList<>();
        // findViewsWithText with the content-description flag collects every view whose
        // description contains the text, ignoring case.
        wts.getWindow().getDecorView().findViewsWithText(lists, section, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        List<String> out = new ArrayList<>();
        // With no matching section the loop adds nothing and the result is empty.
        for (View list : lists) {
            collect(list, out);
        }
        return out;
    }

    /**
     * Walks the tree depth first in child order, taking the text of every TextView, Buttons
     * included, and skipping other leaf views.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void myRatingsSortByTitle() throws Exception {
        Screens.signIn();
        Activity ratings = Screens.start(Screens.launched(Starter::launchMyRatings));
        List<String> texts = Screens.waitForTexts(ratings, t -> t.contains("Static Bloom"), 15000);
        // Both titles must be present, and The Lantern Keepers must come before Static Bloom; the
        // 0 check rules out a missing title, whose index is -1.
        assertTrue(texts.toString(), 0 <= texts.indexOf("The Lantern Keepers")
                && texts.indexOf("The Lantern Keepers") < texts.indexOf("Static Bloom"));

        // clickMenuItem returns true only when the sort item was handled, which then opens the
        // sort dialog.
        assertTrue(shadowOf(ratings).clickMenuItem(R.id.sort_movie));
        // Choice 1 in the dialog re-sorts the list by title.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The wait ends once Static Bloom comes first, which is plain alphabetical order of the
        // full titles.
        texts = Screens.waitForTexts(ratings, t -> t.indexOf("Static Bloom") < t.indexOf("The Lantern Keepers"), 5000);
        assertTrue(texts.toString(), texts.indexOf("Static Bloom") < texts.indexOf("The Lantern Keepers"));
    }

    @Test
    public void moviesIOwnBannerOpensTheStorePage() throws Exception {
        // Last tab 5 makes the phone top-level intent open the owned-movies migration page.
        ElrorixApplication.setLastTab(5);
        Activity owned = Screens.start(Starter.getPhoneTopLevelIntent(RuntimeEnvironment.getApplication()));
        assertEquals(UvMigratedActivity.class, owned.getClass());
        owned.findViewById(R.id.uv_migration_banner).performClick();
        Intent store = shadowOf(owned).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The banner opens the store listing through a market URI viewed with ACTION_VIEW.
        assertEquals("market://details?id=com.elrorix.video", store.getDataString());
    }
}
