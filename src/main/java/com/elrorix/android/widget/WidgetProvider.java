/*
 * Drives a home-screen widget that pages through box-office movies one at a time. onUpdate shows a
 * loading layout, hands boxOfficeMoviesFetcher to ThreadHelper.invokeLater and starts
 * WidgetConfigChangeService. The fetcher refills the static movie list at most every 15 minutes,
 * then messages successHandler, or errorHandler on DaoException. successHandler picks the movie at
 * currIndex, pushes a full layout to every widget id and requests the poster, which posterHandler
 * applies as a partial update. Paging buttons and the error text broadcast back to onReceive,
 * which either refreshes or moves the index; the list and last fetch time are static, shared by
 * every provider instance.
 */
package com.elrorix.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.elrorix.android.activity.phone.SearchFragmentActivity;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.MathHelper;
import com.elrorix.android.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.MovieDetails;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.Movie;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Cleared and refilled by the fetcher, read under its own lock in getMovie, and tested for
     * emptiness in onReceive to choose between refetching and repaging.
     */
    private static final List<Movie> moviesForWidget = new ArrayList<Movie>();

    /**
     * Epoch milliseconds of the last successful fetch; 0 forces a fetch on the first run.
     */
    private static long lastUpdateTime = 0;

    private Context context;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;
    /**
     * Index of the displayed movie; browse intents carry it as KEY_INDEX, and getMovie adjusts and
     * stores it.
     */
    private int currIndex;
    /**
     * Direction from the last browse click: null means stay on currIndex, true steps to the
     * previous movie, false to the next.
     */
    private Boolean isDirectionUp;

    private final Runnable boxOfficeMoviesFetcher = new Runnable() {
        @Override
        public void run() {
            try {
                long now = System.currentTimeMillis();
                // 900000 ms is 15 minutes; inside that window the cached list is reused and only
                // the success message is sent.
                if (now > WidgetProvider.lastUpdateTime + 900000) {
                    Logger.d("FlxWdgt",
                            "WidgetProvider.boxOfficeMoviesFetcher Updating movie data");
                    synchronized (WidgetProvider.moviesForWidget) {
                        // If the fetch below throws, the list stays empty and lastUpdateTime keeps
                        // its old value, so the next update fetches again.
                        WidgetProvider.moviesForWidget.clear();
                    }
                    DiWrap.elrorixComponent(WidgetProvider.this.context)
                            .apis()
                            .movie()
                            .fetchBoxOfficeForWidget(WidgetProvider.moviesForWidget, 10, true, "AA");
                    WidgetProvider.lastUpdateTime = System.currentTimeMillis();
                }
                // The message content is ignored; successHandler only needs the signal.
                WidgetProvider.this.successHandler.sendEmptyMessage(0);
            } catch (final DaoException de) {
                Logger.e("FlxWdgt",
                        "WidgetProvider.boxOfficeMoviesFetcher DaoException", de);
                try {
                    Thread.sleep(500);
                } catch (final InterruptedException e) {
                }
                // The exception travels in msg.obj, which errorHandler casts back to DaoException.
                WidgetProvider.this.errorHandler
                        .sendMessage(Message.obtain(null, 0, de));
            }
        }
    };

    /**
     * A no-argument Handler delivers on the looper of the thread that created it, so the widget
     * updates run there rather than on the fetcher's thread.
     */
    private final Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg is never read, which lets onReceive call handleMessage(null) directly to repaint
            // from the cached list.
            final Movie movie = WidgetProvider.this.getMovie();
            if (movie != null) {
                WidgetProvider.this.updateWidgets(movie);
                final String posterUrl = movie
                        .getPoster(Movie.PosterSize.p120x180);
                if (posterUrl != null) {
                    // posterHandler is passed as the target that receives the poster Bitmap.
                    DiWrap.elrorixComponent(context)
                            .imageWrapper()
                            .getBitmap(posterUrl, posterHandler);
                }
            }
        }
    };

    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final DaoException de = (DaoException) msg.obj;
            String errorMsg = null;
            // A network error shows the no-network message regardless of
            // connectivity.
            if (ElrorixApplication.isConnected()
                    && DaoException.Type.NETWORK != de.getType()) {
                // Has network connectivity
                errorMsg = WidgetProvider.this.context.getResources().getString(
                        2131231025);
            } else {
                // No network connectivity or a network error
                errorMsg = WidgetProvider.this.context.getResources().getString(
                        2131231026);
            }
            // The error layout keeps the text-only state and makes the message tappable to request
            // a refresh.
            final RemoteViews updateViews = WidgetProvider
                    .createErrorMessageViews(WidgetProvider.this.context,
                            errorMsg);
            WidgetProvider.updateWidgets(
                    WidgetProvider.this.appWidgetManager,
                    WidgetProvider.this.appWidgetIds, updateViews);
        }
    };

    private final Handler posterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj leaves the poster view as the last full update set it.
            if (msg.obj != null) {
                final RemoteViews updateViews = new RemoteViews(
                        WidgetProvider.this.context.getPackageName(),
                        2130903256);
                final Bitmap poster = (Bitmap) msg.obj;
                updateViews.setImageViewBitmap(2131690385, poster);
                for (final int appWidgetId : WidgetProvider.this.appWidgetIds) {
                    // A partial update merges only the bitmap into the existing layout, so the
                    // text and click handlers set by the full update survive.
                    WidgetProvider.this.appWidgetManager.partiallyUpdateAppWidget(
                            appWidgetId, updateViews);
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        Logger.d("FlxWdgt", "WidgetProvider.onReceive " + action);

        // Other actions, such as the system update broadcast, are dispatched by super.onReceive.
        if (action.equals("elrorix.intent.action.widget")) {
            final ComponentName cn = new ComponentName(context,
                    WidgetProvider.class);
            // The browse path calls successHandler without going through onUpdate, so the fields
            // the handlers read are set here first.
            this.context = context;
            appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
            final Bundle extras = intent.getExtras();
            // Refresh requests come from the error text and from WidgetConfigChangeService;
            // anything else is treated as a paging click.
            if (extras.getBoolean("KEY_REFRESH")) {
                onUpdate(context, appWidgetManager, appWidgetIds);
            } else {
                currIndex = extras.getInt("KEY_INDEX");
                isDirectionUp = extras.getBoolean("KEY_UP");
                // An empty list, from a first run or a failed fetch, falls back to a full update
                // that shows loading and refetches.
                if (WidgetProvider.moviesForWidget.isEmpty()) {
                    // No data
                    onUpdate(context, appWidgetManager, appWidgetIds);
                } else {
                    // re-display the movies when pager is clicked.
                    successHandler.handleMessage(null);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Logger.d("FlxWdgt", "WidgetProvider.onUpdate");
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
        // Show the loading state, then fetch the movies in the background
        final RemoteViews updateViews = WidgetProvider
                .createLoadingViews(context);
        // The loading layout is pushed before the fetch is scheduled, so every widget shows it
        // during the wait.
        WidgetProvider.updateWidgets(appWidgetManager, appWidgetIds,
                updateViews);

        ThreadHelper.invokeLater(boxOfficeMoviesFetcher);

        // Start the service that watches for configuration changes.
        final Intent configIntent = new Intent(context,
                WidgetConfigChangeService.class);
        configIntent.setAction("elrorix.intent.action.widget");
        // Starting an already running service reruns its onStart, which resets its orientation
        // baseline and delay.
        context.startService(configIntent);
    }

    private Movie getMovie() {
        Logger.d("FlxWdgt",
                "WidgetProvider.getMovie " + currIndex + " "
                        + (isDirectionUp == null ? "null"
                                : (isDirectionUp ? "up" : "down")));
        synchronized (WidgetProvider.moviesForWidget) {
            final int count = WidgetProvider.moviesForWidget.size();
            if (count == 0) {
                Logger.w("FlxWdgt",
                        "WidgetProvider.getMovie list empty");
                return null;
            }
            /*
             * if the current index is past the end of the list, reset it to 0
             */
            currIndex = (currIndex + 1) > count ? 0 : currIndex;

            // Example with 5 movies: currIndex 7 is first reset to 0, then up gives 4 (wrapping to
            // the last) and down gives 1; from currIndex 4, down gives 0 because 4 + 2 > 5.
            if (isDirectionUp != null) {
                if (isDirectionUp) {
                    currIndex = (currIndex - 1 < 0) ? (count - 1) : (currIndex - 1);
                } else {
                    currIndex = (currIndex + 1 + 1 > count) ? 0
                            : (currIndex + 1);
                }
            }
            // The adjusted index stays in currIndex, so the browse intents built for this movie
            // carry it forward.
            final Movie movie = WidgetProvider.moviesForWidget.get(currIndex);
            return movie;
        }
    }

    /**
     * Builds the full movie layout from the current index and replaces every widget's views with
     * it.
     */
    private void updateWidgets(Movie movie) {
        Logger.d("FlxWdgt", "WidgetProvider.updateWidgets");
        final RemoteViews updateViews = WidgetProvider.createMovieViews(
                context, movie, currIndex);
        if (updateViews != null) {
            WidgetProvider.updateWidgets(appWidgetManager, appWidgetIds,
                    updateViews);
        }
    }

    /**
     * Each id gets a full replacement; an empty id array updates nothing.
     */
    private static void updateWidgets(AppWidgetManager appWidgetManager,
            int[] appWidgetIds, RemoteViews updateViews) {
        for (final int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    /**
     * Text-only state: the status text shows a loading string and all movie views are hidden.
     */
    private static RemoteViews createLoadingViews(Context context) {
        final RemoteViews updateViews = new RemoteViews(
                context.getPackageName(), 2130903256);
        WidgetProvider.toggleLoadingVisibility(updateViews, true);
        updateViews.setTextViewText(2131690387,
                context.getResources().getString(2131230926));
        return updateViews;
    }

    private static RemoteViews createErrorMessageViews(Context context,
            String message) {
        final RemoteViews updateViews = new RemoteViews(
                context.getPackageName(), 2130903256);
        WidgetProvider.toggleLoadingVisibility(updateViews, true);
        updateViews.setTextViewText(2131690387, message);
        // Tapping the message sends a KEY_REFRESH broadcast back to this provider, which reruns
        // onUpdate and the fetch.
        updateViews.setOnClickPendingIntent(2131690387,
                WidgetProvider.createSelfRefreshIntent(context));
        return updateViews;
    }

    private static RemoteViews createMovieViews(Context context, Movie movie,
            int currIndex) {
        final RemoteViews updateViews = new RemoteViews(
                context.getPackageName(), 2130903256);
        // Shows the movie views and hides the status text; the steps below may still hide
        // individual views.
        WidgetProvider.toggleLoadingVisibility(updateViews, false);

        // Setup button clicks
        updateViews.setOnClickPendingIntent(2131690386,
                WidgetProvider.createMovieDetailIntent(context, movie.getId()));
        updateViews.setOnClickPendingIntent(2131690384,
                WidgetProvider.createMovieDetailIntent(context, movie.getId()));
        updateViews.setOnClickPendingIntent(2131690382,
                WidgetProvider.createAppIntent(context));
        updateViews.setOnClickPendingIntent(2131690383,
                WidgetProvider.createSearchIntent(context));
        // Each browse intent carries the index just shown, and onReceive feeds it back to
        // getMovie, which steps from there.
        updateViews.setOnClickPendingIntent(2131690395, WidgetProvider
                .createSelfBrowseIntent(context, currIndex, true/* isUp */));
        updateViews.setOnClickPendingIntent(2131690396, WidgetProvider
                .createSelfBrowseIntent(context, currIndex, false/* isUp */));

        // Load up the movie data
        updateViews.setTextViewText(2131690388, movie.getTitle());

        final int tomatometer = movie.getTomatometer();
        // A score of 0 or below hides both the percentage and its icon; a score of 87 shows "87%"
        // beside the movie's tomatometer icon.
        if (tomatometer > 0) {
            updateViews.setTextViewText(2131690390, String.valueOf(
                    tomatometer) + "%");
            updateViews.setImageViewBitmap(2131690389,
                    WidgetProvider.decodeBitmap(context,
                            movie.getTomatometerIconId()));
        } else {
            updateViews.setViewVisibility(2131690390, View.GONE);
            updateViews.setViewVisibility(2131690389, View.GONE);
        }

        final int audienceScore = movie.getAudienceScore();
        if (audienceScore > 0) {
            updateViews.setTextViewText(2131690392,
                    String.valueOf(audienceScore) + "%");
            updateViews.setImageViewBitmap(2131690391,
                    WidgetProvider.decodeBitmap(context,
                            movie.getAudienceScoreIconId()));
        } else {
            updateViews.setViewVisibility(2131690392, View.GONE);
            updateViews.setViewVisibility(2131690391, View.GONE);
        }

        final String posterUrl = movie
                .getPoster(Movie.PosterSize.p120x180);
        // With no poster URL a bundled drawable is shown; otherwise the image is left for
        // posterHandler after successHandler requests it.
        if (posterUrl == null) {
            updateViews.setImageViewBitmap(2131690385, WidgetProvider
                    .decodeBitmap(context, 2130838034));
        }

        final String effDateStatus = movie.getFriendStat(context.getResources());
        if (effDateStatus != null) {
            updateViews.setTextViewText(2131690393, effDateStatus);
        } else {
            updateViews.setViewVisibility(2131690393, View.GONE);
        }
        return updateViews;
    }

    /**
     * Switches between the text-only state used for loading and errors and the movie state; the
     * status text is always shown opposite to every movie view.
     */
    private static void toggleLoadingVisibility(RemoteViews remoteViews,
            boolean isLoading) {
        final int showLoadingText = isLoading ? View.VISIBLE : View.GONE;
        final int showLoadingIndicators = isLoading ? View.GONE : View.VISIBLE;
        remoteViews.setViewVisibility(2131690387, showLoadingText);
        remoteViews.setViewVisibility(2131690395, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690396, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690385, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690388, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690393, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690390, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690389,
                showLoadingIndicators);
        remoteViews
                .setViewVisibility(2131690392, showLoadingIndicators);
        remoteViews.setViewVisibility(2131690391,
                showLoadingIndicators);
    }

    private static PendingIntent createAppIntent(Context context) {
        final Intent intent = new Intent(context, BootstrapActivity.class);
        intent.putExtra("KEY_TRACK_EVENT", true);
        intent.putExtra("bootstrap_origin_override", "widget");

        // Request code 0 with no flags returns any existing matching PendingIntent unchanged,
        // which suffices because these extras never vary.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, every detail PendingIntent matches the same
     * one, so each call overwrites its movie id extra with the latest movie built.
     */
    private static PendingIntent createMovieDetailIntent(Context context,
            long movieId) {
        final Intent intent = new Intent(context, MovieDetails.class);
        intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        Logger.d("TEST", "id: " + movieId);
        intent.putExtra("KEY_TRACK_EVENT", true);
        intent.putExtra("bootstrap_origin_override", "widget");
        // NEW_TASK with CLEAR_TASK opens the details screen in a task cleared of any earlier
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createSearchIntent(Context context) {
        final Intent intent = new Intent(context, SearchFragmentActivity.class);
        intent.putExtra("KEY_TRACK_EVENT", true);
        intent.putExtra("bootstrap_origin_override", "widget");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createSelfBrowseIntent(Context context,
            int currIndex, boolean isUp) {
        final Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("elrorix.intent.action.widget");
        intent.putExtra("KEY_INDEX", currIndex);
        intent.putExtra("KEY_UP", isUp);
        // A random request code keeps each browse PendingIntent distinct; with flags 0, a shared
        // code would return an earlier intent holding stale KEY_INDEX and KEY_UP extras.
        return PendingIntent.getBroadcast(context,
                (int) MathHelper.randomId(), intent, 0);
    }

    private static PendingIntent createSelfRefreshIntent(Context context) {
        final Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("elrorix.intent.action.widget");
        intent.putExtra("KEY_REFRESH", true);
        return PendingIntent.getBroadcast(context,
                (int) MathHelper.randomId(), intent, 0);
    }

    private static Bitmap decodeBitmap(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * The marker is removed once read, so a second call on the same intent returns false.
     */
    public static boolean isOriginatedFromWidget(Intent intent) {
        final boolean isWidget = intent
                .getBooleanExtra("KEY_TRACK_EVENT", false);
        if (isWidget) {
            intent.removeExtra("KEY_TRACK_EVENT");
        }
        return isWidget;
    }

    /**
     * The extras, marker included, are copied before the marker is removed from the source, so the
     * target still reports as widget-originated; with no extras, nothing is copied and the source
     * keeps its state.
     */
    public static void propagateIntentExtras(Intent widgetIntent,
            Intent movieDetailsIntent) {
        final Bundle extras = widgetIntent.getExtras();
        if (extras != null) {
            movieDetailsIntent.putExtras(extras);
            WidgetProvider.isOriginatedFromWidget(widgetIntent);
        }
    }
}
