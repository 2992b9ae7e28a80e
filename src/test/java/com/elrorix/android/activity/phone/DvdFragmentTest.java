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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Outside the US the At home pages use the plain DVD lists instead of discovery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB-w400dp-h4000dp")
public class DvdFragmentTest {

    @Test
    public void newReleasesListOnlyDiscsOutInTheLastMonth() throws Exception {
        Screens.ready();
        DvdPage page = (DvdPage) Screens.start(Screens.launched(c -> Starter.launchDvd(c, 1)));

        List<String> texts = Screens.await(() -> page.getTopFragment() instanceof DvdFragment && page.getTopFragment().getView() != null
                ? Screens.texts(page.getTopFragment().getView()) : Collections.<String>emptyList(),
                t -> t.contains("The Quiet Harbour"), 20000);
        assertTrue(texts.toString(), texts.contains("The Quiet Harbour"));
        assertFalse(texts.toString(), texts.contains("Static Bloom"));
        assertFalse(texts.toString(), texts.contains("Velvet Cartographers"));
    }
}
