package com.elrorix.android.activity;

/**
 * A web page without the app's navigation, for ticket purchase, critic reviews and ad pages: no
 * side menu and no options menu, so the user leaves only with back. Takes the extras of
 * WebViewPage.
 */
public class WebViewNoNavPage extends WebViewPage {

    @Override
    protected boolean isSlidingMenuEnabled() {
        return false;
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }
}
