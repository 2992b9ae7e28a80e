/*
 * Checks how the top-crop image view scales and places a drawable in a 300 by 300 box. Each case
 * builds a bitmap drawable, lays the view out and reads the image matrix. The translations must be
 * zero, so the image is pinned to the top-left corner, and the returned scale must be the larger
 * of the two box-to-image ratios.
 */
package lat.fandango.framework.content.movie.view.performer.header;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopCropImageViewTest {

    private static float scaleFor(int width, int height) {
        TopCropImageView view = new TopCropImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable image = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // Setting the target density to the bitmap's own density keeps the drawable's intrinsic
        // size equal to its pixel size, so the expected scales are plain ratios of the box to the
        // pixels.
        image.setTargetDensity(image.getBitmap().getDensity());
        view.setImageDrawable(image);
        // Laying out at 0,0 to 300,300 gives the view its box; the view computes its matrix from
        // this size.
        view.layout(0, 0, 300, 300);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(0, values[Matrix.MTRANS_X], 0);
        assertEquals(0, values[Matrix.MTRANS_Y], 0);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void fillsTheBoxFromTheTopLeftCorner() {
        // a wide image matches the heights (the right side overflows), a tall one the widths (the bottom overflows)
        assertEquals(1.5f, scaleFor(400, 200), 0.001);
        // For a 200 by 400 image the width ratio is 300/200 = 1.5 and the height ratio is 300/400
        // = 0.75, so the larger, 1.5, wins.
        assertEquals(1.5f, scaleFor(200, 400), 0.001);
        // For a 600 by 1200 image the ratios are 0.5 and 0.25, so the image shrinks by 0.5 and its
        // bottom overflows.
        assertEquals(0.5f, scaleFor(600, 1200), 0.001);
    }
}
