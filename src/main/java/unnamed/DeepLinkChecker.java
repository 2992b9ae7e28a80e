package unnamed;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/** The app's own links. */
public final class DeepLinkChecker {

    private DeepLinkChecker() {
    }

    public static String getUrlScheme() {
        return new ConstantRequestImpl().getAppScheme();
    }
}
