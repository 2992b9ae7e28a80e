/*
 * A Picasso transformation that returns the bitmap unchanged unless it is blank. A blank bitmap is
 * replaced by the circular placeholder, drawn onto a new ARGB bitmap of the same width and height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Transformation;

import net.elrorix.android.R;

/**
 * The portrait's fallback, after its circle crop: an image with nothing to show, whose visible pixels
 * are all of one colour (a blank picture), becomes the circular placeholder at its size.
 */
public class FallbackTransformation implements Transformation {

    private final Context context;

    public FallbackTransformation(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (!isBlank(source)) {
            return source;
        }
        Bitmap fallback = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder_circular);
        placeholder.setBounds(0, 0, source.getWidth(), source.getHeight());
        placeholder.draw(new Canvas(fallback));
        // Picasso's Transformation contract requires the source to be recycled when a different
        // bitmap is returned.
        source.recycle();
        return fallback;
    }

    private static boolean isBlank(Bitmap bitmap) {
        // Reads the whole image at once into an array of width × height ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Holds the RGB of the first non-transparent pixel and ignores alpha: 0x80FF0000 and
        // 0xFFFF0000 count as the same colour. A fully transparent image leaves this null and
        // counts as blank.
        Integer colour = null;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            if (colour == null) {
                colour = pixel & 0xFFFFFF;
            } else if ((pixel & 0xFFFFFF) != colour) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String key() {
        // The key is constant because the result depends only on the input bitmap.
        return "fallback";
    }
}
