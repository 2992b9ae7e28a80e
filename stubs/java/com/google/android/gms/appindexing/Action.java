package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for App Indexing's Action (App Indexing is in no served package): a user action on a
 * piece of app content.
 */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String mType;
    private final String mTitle;
    private final Uri mWebUrl;
    private final Uri mAppUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        mType = type;
        mTitle = title;
        mWebUrl = webUrl;
        mAppUri = appUri;
    }

    public static Action newAction(String actionType, String objectName, Uri objectUrl, Uri objectAppUri) {
        return new Action(actionType, objectName, objectUrl, objectAppUri);
    }

    @Override
    public String toString() {
        return "Action{" + mType + ", " + mTitle + ", " + mWebUrl + ", " + mAppUri + "}";
    }
}
