/*
 * Reports what the user is viewing to the App Indexing API. The constructor builds and connects a
 * GoogleApiClient. trackMovie and trackActor turn a model into a title, an app deep link and a web
 * URL, and pass them to track, which starts a view action. onStop ends the last started action and
 * disconnects, so tracking calls belong between construction and onStop.
 */
package com.elrorix.android.utils;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;

public class AppIndexingController {
    private Activity mActivity;
    private GoogleApiClient mClient;
    /**
     * Only the most recent action is kept: a second track call replaces it without ending the
     * first, so onStop ends just the last one.
     */
    private Action mAction;

    public AppIndexingController(Activity activity) {
        mActivity = activity;

        mClient = new GoogleApiClient.Builder(mActivity).addApi(AppIndex.APP_INDEX_API).build();
        // connect() returns before the connection is made.
        mClient.connect();
    }

    public void track(String title, Uri appIndexUri, Uri webUrl) {
        Logger.d("FlxMain", "AppIndexingController.track indexing link " + appIndexUri);
        mAction = Action.newAction(Action.TYPE_VIEW,
                title,
                webUrl,
                appIndexUri);
        AppIndex.AppIndexApi.start(mClient, mAction);
    }

    public void trackMovie(Movie movie) {
        Uri webUrl;
        try {
            // When getProperty returns null, Uri.parse throws NullPointerException and the web URL
            // falls back to Uri.EMPTY.
            webUrl = Uri.parse(movie.getProperty("rottentomatoes"));
        } catch (NullPointerException e) {
            webUrl = Uri.EMPTY;
        }
        track(movie.getTitle(),
                Uri.parse("android-app://net.elrorix.android/elrorix/movie?id="+movie.getId()),
                webUrl);
    }

    public void trackActor(Actor actor) {
        Uri webUrl;
        try {
            webUrl = Uri.parse(actor.rtUrl);
        } catch (NullPointerException e) {
            webUrl = Uri.EMPTY;
        }
        track(actor.name,
                Uri.parse("android-app://net.elrorix.android/elrorix/actor?id="+actor.id),
                webUrl);
    }

    public void onStop() {
        // Call the App Indexing API end method.
        if (mAction != null) {
            Logger.d("FlxMain", "AppIndexingController.onStop viewEnd for " + mAction);
            AppIndex.AppIndexApi.end(mClient, mAction);
        }
        // onStop does no harm when the client never finished connecting or was already
        // disconnected.
        if (mClient.isConnected()) {
            mClient.disconnect();
        }
    }
}
