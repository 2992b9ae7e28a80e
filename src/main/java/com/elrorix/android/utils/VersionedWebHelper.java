package com.elrorix.android.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * WebView cookie handling across API levels: CookieManager.flush from API 21, CookieSyncManager
 * before.
 */
public class VersionedWebHelper {

    /**
     * Expires every cookie that the WebView sends to domain (a host such as "elrorix.com" or a URL
     * such as "https://elrorix.com").
     */
    @SuppressWarnings("deprecation")
    public static void clearCookiesForDomain(Context context, String domain) {
        if (!F.API_LEVEL_21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=", 2)[0].trim();
            if (!name.isEmpty()) {
                cookieManager.setCookie(domain, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
        if (F.API_LEVEL_21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        Logger.d("FlxMain", "VersionedWebHelper.clearCookiesForDomain " + domain);
    }
}
