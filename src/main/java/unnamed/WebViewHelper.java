package unnamed;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

/** Readies a web view for a site that keeps its session in cookies, its own and its payment partners'. */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void newInstance(Activity activity, WebView webView) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(webView, true);
    }
}
