/*
 * Unlike the SDK's PlusShare, this stub's Builder ignores the Activity and PlusClient it is given.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google+'s PlusShare (Google+ is in no served package): builds the intent that shares
 * a post through the Google+ app.
 */
public final class PlusShare {
    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
    private static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";
    private static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
    private static final String EXTRA_CALL_TO_ACTION_LABEL = "com.google.android.apps.plus.CALL_TO_ACTION_LABEL";
    private static final String EXTRA_CALL_TO_ACTION_URL = "com.google.android.apps.plus.CALL_TO_ACTION_URL";
    private static final String EXTRA_CALL_TO_ACTION_DEEP_LINK_ID = "com.google.android.apps.plus.CALL_TO_ACTION_DEEP_LINK_ID";

    private PlusShare() {
    }

    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage(GOOGLE_PLUS_PACKAGE);

        public Builder(Activity activity, PlusClient plusClient) {
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        /**
         * Only the deep-link id is stored; the title, description and thumbnail, which the SDK
         * sends along, are dropped.
         */
        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
            mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri != null ? uri.toString() : null);
            return this;
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            mIntent.putExtra(EXTRA_CALL_TO_ACTION_LABEL, label);
            mIntent.putExtra(EXTRA_CALL_TO_ACTION_URL, uri != null ? uri.toString() : null);
            mIntent.putExtra(EXTRA_CALL_TO_ACTION_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Intent getIntent() {
            return new Intent(mIntent);
        }
    }
}
