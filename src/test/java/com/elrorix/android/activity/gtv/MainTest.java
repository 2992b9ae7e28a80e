package com.elrorix.android.activity.gtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import net.elrorix.android.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h2000dp")
public class MainTest {

    private ActivityController<Main> controller;

    @Before
    public void appStarted() throws Exception {
        Screens.ready();
        controller = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup();
    }

    private static GridView gallery(Activity main) throws Exception {
        Screens.waitForTexts(main, "Coming Soon", "Sundial Summer", "Iron Orchard");
        return (GridView) Screens.find(main, v -> v instanceof GridView);
    }

    @Test
    public void upcomingGalleryShowsTheUpcomingMoviesInNamedRowsAndKeepsTheSelectionAcrossARecreation() throws Exception {
        GridView grid = gallery(controller.get());
        List<String> texts = Screens.visibleTexts(controller.get());
        assertFalse(texts.toString(), texts.contains("The Lantern Keepers"));
        assertTrue(texts.toString(), texts.indexOf("Coming Soon") < texts.indexOf("Sundial Summer"));

        grid.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getSelectedItemPosition());
        controller.recreate();
        GridView recreated = gallery(controller.get());
        assertTrue(recreated != grid);
        assertEquals(1, recreated.getSelectedItemPosition());
    }

    @Test
    public void selectingAMovieOpensItsDetailsWhoseTrailerPlaysAndBackRemovesThem() throws Exception {
        Main main = controller.get();
        gallery(main);
        Screens.click(main, "Sundial Summer");
        Screens.waitForTexts(main, "A clockmaker and a gardener share a village square and one very loud sundial.", "Trailer");

        Intent video = Screens.click(main, "Trailer");
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra(VideoPlayer.KEY_URL), video.getStringExtra(VideoPlayer.KEY_URL).endsWith("/videos/770004/trailer.mp4"));

        Screens.click(main, "Back");
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Coming Soon", "Sundial Summer", "Iron Orchard")));
        assertFalse(texts.toString(), texts.contains("Trailer"));
    }
}
