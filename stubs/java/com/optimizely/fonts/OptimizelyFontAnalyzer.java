// Stand-in for the old Optimizely Android SDK's font finder (see com.optimizely.Build): lists the
// font files the app ships in its assets.
package com.optimizely.fonts;

import android.content.Context;

import com.optimizely.Optimizely;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptimizelyFontAnalyzer {

    private final Optimizely optimizely;

    public OptimizelyFontAnalyzer(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Asset paths of .ttf and .otf files in the assets root and its fonts folder. */
    public List<String> findFonts() {
        List<String> fonts = new ArrayList<String>();
        Context context = optimizely.getCurrentContext();
        if (context != null) {
            for (String folder : new String[] { "", "fonts" }) {
                try {
                    String[] names = context.getAssets().list(folder);
                    for (String name : names == null ? new String[0] : names) {
                        String lower = name.toLowerCase(Locale.US);
                        if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                            fonts.add(folder.length() == 0 ? name : folder + "/" + name);
                        }
                    }
                } catch (IOException e) {
                    optimizely.verboseLog(true, "OptimizelyFontAnalyzer", "Cannot list assets/%s", folder);
                }
            }
        }
        return fonts;
    }
}
