package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elrorix.android.activity.phone.TheaterFragmentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheaterListPageTest {

    @Test
    public void nearMeListsFavoriteTheatersFirstThenNearbyOnesAndOpensATheater() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        ElrorixApplication.addFavoriteTheater("5502");
        Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TheaterListPage.class));

        List<String> texts = Screens.waitForTexts(page, "Favorite Theaters", "Nearby Theaters", "Riverside Twelve");
        assertTrue(texts.toString(), texts.indexOf("Bijou on Fifth") < texts.indexOf("Nearby Theaters"));
        assertTrue(texts.toString(), texts.indexOf("Nearby Theaters") < texts.indexOf("Riverside Twelve"));

        Intent next = Screens.click(page, "Riverside Twelve");
        assertEquals(TheaterFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5501L, next.getLongExtra("net.elrorix.android.EXTRA_THEATER_ID", 0));
        ElrorixApplication.removeFavoriteTheater("5502");
    }
}
