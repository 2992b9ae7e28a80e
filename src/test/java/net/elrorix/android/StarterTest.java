/*
 * Checks how the launcher chooses its top-level page from the tab number the application
 * remembers. topLevelFor stores a tab number, asks Starter for the phone's top-level intent,
 * asserts its FlxTopLevel flag and returns the class it targets. The tests map each number to its
 * page, including numbers with no page of their own, check the full launch path once, and check a
 * French locale.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrorix.android.activity.common.UvMigratedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
    }

    /**
     * Each call overwrites the remembered tab, so later calls in one test do not depend on earlier
     * ones.
     */
    private static String topLevelFor(int lastTab) {
        ElrorixApplication.setLastTab(lastTab);
        Intent i = Starter.getPhoneTopLevelIntent(RuntimeEnvironment.getApplication());
        assertTrue(i.getBooleanExtra("FlxTopLevel", false));
        return i.getComponent().getClassName();
    }

    @Test
    public void launcherReopensTheTabUsedLast() throws Exception {
        ElrorixApplication.setLastTab(3);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, LauncherActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // Goes through the real launcher chain rather than calling Starter directly, so remembered
        // tab 3 must end on the DVD page.
        Activity screen = Screens.follow(Screens.start(launch), 20000);

        assertEquals(DvdPage.class, screen.getClass());
    }

    @Test
    public void eachRememberedTabHasItsPageAndAnyOtherTabFallsBackToBoxOffice() {
        assertEquals(TheaterListPage.class.getName(), topLevelFor(2));
        assertEquals(DvdPage.class.getName(), topLevelFor(3));
        assertEquals(WtsPage.class.getName(), topLevelFor(4));
        assertEquals(UvMigratedActivity.class.getName(), topLevelFor(5));
        assertEquals(RatingsPage.class.getName(), topLevelFor(6));
        assertEquals(NetflixQueuePage.class.getName(), topLevelFor(8));
        // Tabs 1, 7 and 9 have no page of their own here and all give the box office page.
        assertEquals(BoxOfficePage.class.getName(), topLevelFor(1));
        assertEquals(BoxOfficePage.class.getName(), topLevelFor(7));
        assertEquals(BoxOfficePage.class.getName(), topLevelFor(9));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void netflixTabOutsideTheUsAndCanadaOpensBoxOffice() {
        // Under the fr-FR qualifier, Screens.usFormatters() is called first; tab 8, which opens
        // the Netflix queue page above, then gives the box office page.
        Screens.usFormatters();
        assertEquals(BoxOfficePage.class.getName(), topLevelFor(8));
    }
}
