/*
 * Tests the city search screen against the local content server. Text typed into the search field
 * drives a lookup that shows either the not-found view or the result list, and clicking a row
 * stores that city and finishes with RESULT_OK. The class carries its own polling helper and a
 * helper that reads a row's text.
 */
package net.elrorix.android.app.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    /**
     * Checks the condition before each round, then idles the main looper and sleeps 10 ms, for at
     * most 500 rounds (about 5 s). The final assertTrue turns a timeout into a failure instead of
     * letting the test go on, and a condition that is already true costs no wait.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Assumes each child of the list is itself a TextView; a row layout that wrapped the text
     * would make this cast fail.
     */
    private static String row(RecyclerView list, int i) {
        return ((android.widget.TextView) list.getChildAt(i)).getText().toString();
    }

    @Test
    public void searchesTheCitiesAndStoresThePick() throws Exception {
        ContentApiServer.start();
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.cityRecyclerView);
        View notFound = activity.findViewById(R.id.cityNotFoundView);
        EditText search = activity.findViewById(R.id.citySearchText);
        assertEquals("Change city", activity.getSupportActionBar().getTitle().toString());

        // "zz" matches no city, so the not-found view must show and the list must be GONE.
        search.setText("zz");
        await(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        search.setText("Harb");
        // The wait only needs some child; the exact count is taken from the adapter, which must
        // hold one item.
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbor City, Washington", row(list, 0));

        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The stored id is the one the server returned for the clicked row, not the displayed
        // name.
        assertEquals("98101", UserPreferencesProvider.getInstance().getUserPreferencesDAO(activity).getSelectedCity().getId());
    }
}
