package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import net.elrorix.android.DvdPage;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Outside the US the At home pages use the plain DVD lists instead of discovery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB-w400dp-h4000dp")
public class DvdFragmentTest {

    @Test
    public void newReleasesListOnlyDiscsOutInTheLastMonth() throws Exception {
        Screens.usFormatters();
        Screens.ready();
        ActivityController<DvdPage> controller = Robolectric.buildActivity(DvdPage.class,
                Screens.launched(c -> Starter.launchDvd(c, 1))).setup();
        DvdPage page = controller.get();

        List<String> texts = Screens.await(() -> page.getTopFragment() instanceof DvdFragment && page.getTopFragment().getView() != null
                ? Screens.texts(page.getTopFragment().getView()) : Collections.<String>emptyList(),
                t -> t.contains("The Quiet Harbour"), 20000);
        assertTrue(texts.toString(), texts.contains("The Quiet Harbour"));
        assertFalse(texts.toString(), texts.contains("Static Bloom"));
        assertFalse(texts.toString(), texts.contains("Velvet Cartographers"));
        // its other pages may still be loading: closed, so that their answers lay out nothing in a later test
        controller.pause().stop().destroy();
    }
}
