// Stand-in for the old Optimizely Android SDK's fonts for the editor (see com.optimizely.Build).
package com.optimizely.fonts;

import com.optimizely.Optimizely;

import java.util.List;

public class OptimizelyFontsManager {

    private final Optimizely optimizely;
    private final OptimizelyFontAnalyzer analyzer;
    private List<String> fonts;

    public OptimizelyFontsManager(Optimizely optimizely, OptimizelyFontAnalyzer analyzer) {
        this.optimizely = optimizely;
        this.analyzer = analyzer;
    }

    /** The app's fonts, looked up once. */
    public synchronized List<String> getFonts() {
        if (fonts == null) {
            fonts = analyzer.findFonts();
            optimizely.verboseLog("OptimizelyFontsManager", "Found %d fonts", fonts.size());
        }
        return fonts;
    }
}
