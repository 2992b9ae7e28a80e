package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The other version's text styles, by index (the fontBut/fontEdit/customFont attributes): five families
 * (primary regular, semibold, bold; secondary regular, semibold) times five sizes, index = family * 5 + size.
 * The families are the system's sans-serif faces.
 */
public final class FontLoader {

    private static final float[] SIZES = {12, 14, 16, 18, 22};
    private static final String[] FAMILIES = {"sans-serif", "sans-serif-medium", "sans-serif", "sans-serif-condensed",
            "sans-serif-condensed"};
    private static final int[] WEIGHTS = {Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, Typeface.BOLD};

    /** Styles by name, for code that sets one (value = index). */
    public enum Fonts {
        FONT_SECONDARY_REGULAR_PLUS(3 * 5 + 2);

        public final int value;

        Fonts(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Semibold styles that a view switches between by its size. */
    public enum FontStyle {
        FONT_SEMIBOLD_SMALL(5), FONT_SEMIBOLD_REGULAR(6);

        public final int value;

        FontStyle(int value) {
            this.value = value;
        }
    }

    private FontLoader() {
    }

    /** An index outside the table keeps the view's typeface and size. */
    public static TextStyle getTextStyle(Context context, int index) {
        if (index < 0 || index >= FAMILIES.length * SIZES.length) {
            return new TextStyle(null, 0);
        }
        int family = index / SIZES.length;
        return new TextStyle(Typeface.create(FAMILIES[family], WEIGHTS[family]), SIZES[index % SIZES.length]);
    }
}
