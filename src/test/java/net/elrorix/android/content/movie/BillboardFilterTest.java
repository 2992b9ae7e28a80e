/*
 * Tests the movie billboard filter screen for each FilterType against the local content server.
 * The filter helper makes a blank host activity, asks BillboardFilterActivity.createIntent for the
 * intent, starts it through MovieScreenTest.start and waits for the expected labels. In the
 * in-theaters case, choosing Drama and applying must finish with RESULT_OK and store "Drama" as
 * the box-office genre. Reopening must show Drama checked, and applying that unchanged choice must
 * return RESULT_CANCELED.
 */
package net.elrorix.android.content.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.List;

import lat.fandango.framework.app.common.ConstantRequestImpl;
import lat.fandango.framework.app.filter.model.dto.FilterHeader;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.movie.activities.BillboardFilterActivity;
import net.elrorix.android.content.movie.activities.BillboardFilterActivity.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Injection;

@RunWith(RobolectricTestRunner.class)
public class BillboardFilterTest {

    /**
     * The plain Activity is only a context for createIntent; on failure, the assertion message
     * lists every visible text.
     */
    private static Activity filter(FilterType type, String... shown) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Activity filter = MovieScreenTest.start(BillboardFilterActivity.createIntent(home, type));
        List<String> texts = Screens.waitForTexts(filter, shown);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(shown)));
        return filter;
    }

    @Test
    public void eachFilterShowsItsGroupsAndApplyingReturnsTheChoice() throws Exception {
        ContentApiServer.start();
        filter(FilterType.BoxOfficeComingSoon, "GENRE", "Action", "Science Fiction", "RATED");
        filter(FilterType.AtHomeMovies, "Drama", "Family", "Horror", "RATED");
        filter(FilterType.AtHomeComingSoon, "Adventure", "Animation", "Comedy");
        filter(FilterType.Theaters, "FORMAT", "Standard", "IMAX", "RealD 3D", "FEATURES");

        Activity inTheaters = filter(FilterType.BoxOfficeInTheaters, "GENRE", "All", "Crime", "Drama");
        Screens.click(inTheaters, "Drama");
        Screens.click(inTheaters, "Apply");
        assertTrue(inTheaters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(inTheaters).getResultCode());
        // The choice is read back through Injection.provideBoxOfficeFilter, keyed by
        // FilterHeader.FilterType.genre, and the second opening relies on that stored selection.
        assertEquals("Drama", Injection.provideBoxOfficeFilter(inTheaters, new ConstantRequestImpl()).getSelected()
                .get(FilterHeader.FilterType.genre));

        Activity again = filter(FilterType.BoxOfficeInTheaters, "Drama");
        // The checkbox sits in the same row as the label, so the code climbs to the label's parent
        // and looks up cboFilterItemSelected there.
        CheckBox drama = (CheckBox) ((android.view.ViewGroup) Screens.find(again, Screens.withText("Drama")).getParent())
                .findViewById(net.elrorix.android.R.id.cboFilterItemSelected);
        assertTrue(drama.isChecked());
        Screens.click(again, "Apply");
        // Applying the same choice that is already stored gives RESULT_CANCELED, unlike the first
        // apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
