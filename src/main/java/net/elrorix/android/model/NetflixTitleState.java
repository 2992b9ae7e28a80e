package net.elrorix.android.model;

/**
 * A title's queue state as a bit mask of categories (in a queue, available formats, ...).
 */
public class NetflixTitleState {
    public final int mCategoriesMask;

    public NetflixTitleState(int categoriesMask) {
        mCategoriesMask = categoriesMask;
    }
}
