// Stand-in for the old Optimizely Android SDK's screenshots for the editor (see
// com.optimizely.Build): draws the foreground activity into a PNG and sends it base64-encoded.
package com.optimizely.Network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import com.optimizely.Optimizely;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class OptimizelyScreenshot {

    private final Optimizely optimizely;

    public OptimizelyScreenshot(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Base64 PNG of the foreground activity, or null with no activity laid out. Main thread only. */
    public String capture() {
        Activity activity = optimizely.getViews() == null ? null : optimizely.getViews().getCurrentActivity();
        if (activity == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bitmap.recycle();
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    public void sendScreenshot() {
        String image = capture();
        if (image == null) {
            optimizely.verboseLog(true, "OptimizelyScreenshot", "No screen to capture");
            return;
        }
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("action", "screenshot");
        message.put("image", image);
        optimizely.sendMap(message);
    }
}
