/*
 * Checks that tapping a photo in a movie's gallery opens a full-screen page whose caption, once it
 * loads, is exactly the expected text.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.elrorix.android.activity.PhotoGalleryPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollGalleryPageTest {

    @Test
    public void moviePhotoOpensFullScreenWithItsCaption() throws Exception {
        Screens.ready();
        Activity gallery = Screens.start(Screens.launched(c -> Starter.launchMovieGallery(770001L, c)));
        // PhotoGalleryPageTest.tapPhoto returns what the tap starts, and Screens.start launches it
        // so the full-screen page's views can be read.
        Activity full = Screens.start(PhotoGalleryPageTest.tapPhoto(gallery, 3, 2));
        TextView caption = full.findViewById(R.id.photo_caption);
        // The caption fills in after the page opens, so the test waits, with a limit of 20000,
        // until it is non-empty before comparing it.
        Screens.waitForTexts(full, t -> caption.getText().length() > 0, 20000);
        assertEquals("The log book - Tamsin Orrell reads by lamp light.", caption.getText().toString());
    }
}
