/*
 * Builds the User-Agent strings for network requests and for WebViews by putting an app, version
 * and form-factor prefix in front of a base agent. Each string is built on first use and kept in a
 * static field for the rest of the process.
 */
package com.elrorix.android.net;

import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.ElrorixApplication;

public class UserAgentHelper {

    private static String uaNetwork;
    private static String uaWebView;

    public static String getUserAgentForNetworkRequest() {
        if (null == uaNetwork) {    //  get ref to build and store it
            final StringBuilder sb = new StringBuilder();
            sb.append(getElrorixPrefix())
                    .append(System.getProperty("http.agent"));
            uaNetwork = sb.toString();
            Logger.d("FlxMain", "UserAgentHelper.getUserAgentForNetworkRequest: " + uaNetwork);
        }
        return uaNetwork;
    }

    /**
     * defaultUa only matters on the first call. Later calls return the cached string even if a
     * different default is passed.
     */
    public static String getUserAgentForWebView(String defaultUa) {
        if (null == uaWebView) {    //  get ref to build and store it
            final StringBuilder sb = new StringBuilder();
            sb.append(getElrorixPrefix()).append(defaultUa);
            uaWebView = sb.toString();
            Logger.d("FlxMain", "UserAgentHelper.getUserAgentForWebView: " + uaWebView);
        }
        return uaWebView;
    }

    /**
     * Example: a version name of "5.2.1 beta" splits on spaces to "5.2.1", giving
     * "ElrorixAndroid/5.2.1 (Mobile) " on a phone UI. The trailing space separates the prefix from
     * the base agent appended after it.
     */
    private static String getElrorixPrefix() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ElrorixAndroid/")
                .append(ElrorixApplication.getVersionName().split(" ")[0]).append(" ");

        sb.append("(")
                .append(Properties.instance().isTabletUi() ?"Tablet" :"Mobile")
                .append(")").append(" ");
        return sb.toString();
    }
}
