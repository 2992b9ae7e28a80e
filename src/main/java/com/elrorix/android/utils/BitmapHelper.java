/*
 * Builds a reflection strip for an image by taking its bottom slice, mirroring it vertically
 * through a shader and fading it with a gradient, all drawn as one rectangle into a new ARGB
 * bitmap.
 */
package com.elrorix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

public class BitmapHelper {
    public static Bitmap createReflection(Bitmap image) {
        Bitmap bitmap = null;
        try {
            // Strip height comes from the width, truncated: a 450-pixel-wide image gives a 100-row
            // strip cut from its last 100 rows.
            int reflectionHeight = (int)(image.getWidth() / 4.5);
            bitmap = Bitmap.createBitmap(image.getWidth(), reflectionHeight, Bitmap.Config.ARGB_8888);
            Bitmap partialReflection = Bitmap.createBitmap(image, 0, image.getHeight() - reflectionHeight, image.getWidth(), reflectionHeight);
            BitmapShader shader = new BitmapShader(partialReflection, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            // Translating by minus the height and then scaling by minus one maps slice row y to h
            // - y, so the slice's bottom row lands at the strip's top, as in a mirror.
            m.setScale(1, -1);
            m.preTranslate(0, -reflectionHeight);
            shader.setLocalMatrix(m);
            Shader fader = new LinearGradient(0, 0, 0, reflectionHeight, 0x80FFFFFF, 0x00000000, Shader.TileMode.CLAMP);
            // DST_IN keeps the reflection's colors and multiplies its alpha by the gradient's,
            // which runs from half opacity at the top to fully transparent at the bottom.
            ComposeShader composeShader = new ComposeShader(shader, fader, PorterDuff.Mode.DST_IN);
            Paint p = new Paint();
            p.setShader(composeShader);
            Canvas c = new Canvas(bitmap);
            c.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), p);        }
        catch (OutOfMemoryError e) {
            // Running out of memory yields null, so callers must handle a null strip.
            Logger.e("FlxMain", "BitmapHelper.createReflection", e);
            bitmap = null;
        }
        return bitmap;
    }
}
