package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older phone pages of the main version, each started the way its own code starts it. */
@RunWith(RobolectricTestRunner.class)
public class OlderPagesTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    private static Intent intent(Class<? extends Activity> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page);
    }

    @Test
    public void myProfileShowsTheUserAndOpensTheirWantToSee() throws Exception {
        Screens.signIn();
        Activity profile = Screens.start(intent(MyProfilePage.class));
        List<String> texts = Screens.waitForTexts(profile, "Juno Wren");
        assertTrue(texts.toString(), texts.contains("2 " + profile.getString(R.string.profile_wts)));

        Intent wts = Screens.click(profile, profile.getString(R.string.my_wts_title));
        assertEquals(MoviesIWantToSeePage.class.getName(), wts.getComponent().getClassName());
        Activity list = Screens.start(wts);
        Screens.waitForTexts(list, "Sundial Summer", "Iron Orchard");
    }
}
