/*
 * Base activity that ties each page's background work to its lifecycle: onResume creates a page
 * Timer and starts an image-loading task, and onPause cancels and discards both, so image orders
 * only reach a task while the page is in the foreground. It builds the network-error and
 * date-selection dialogs, and its two handlers show or remove dialogs by id from a Message.
 * Data-access failures go through a bounded retry counter that subclasses act on by overriding
 * retryAction. Subclasses can also supply featured movies, whose impressions are reported each
 * time the page is tracked.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elrorix.android.activity.TabbedActivity;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.ImageTask;
import com.elrorix.android.utils.ImageTaskImpl;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.util.DialogUtils;

/**
 * Base Activity class containing common code used across the application.
 */
public class ElrorixActivityCopy extends TabbedActivity implements ImageTask {
    protected Dialog mLoadingDialog = null;

    protected AdView mStickyTopAd;

    protected AdView mStickyBottomAd;

    protected int mRetryCount = 0;

    protected static final String LISTSTATE_POSITION = "LISTSTATE_POSITION";

    protected static final String KEY_PLATFORM_ID = "PLATFORM_ID";

    protected static final int ACTIVITY_RESULT_EMAIL = 0;

    protected static final int ACTIVITY_RESULT_INFO = 1;

    public static final int DIALOGKEY_NETWORKERROR = 2;

    public static final int DIALOGKEY_SORTSELECT = 5;

    public static final int DIALOGKEY_DATESELECT = 6;

    /**
     * Non-null only between onResume and onPause; the order methods check it and silently drop
     * requests while it is null.
     */
    private ImageTaskImpl mImageTask;

    /**
     * Recreated on every resume because a cancelled java.util.Timer cannot schedule new tasks.
     */
    protected Timer mPageTimer;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.w("FlxMain", "ElrorixActivity.onLowMemory");
        // Frees the shared bitmap cache that the image task fills.
        ProfileDao.clearBitmapCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElrorixApplication.setCurrentDimensions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks let onResume run more than once, as the Retry and date dialogs do, without
        // starting a second timer or image task.
        if (mPageTimer == null)
            mPageTimer = new Timer();

        if (mImageTask == null) {
            Logger.d("FlxMain", className + ".onResume start ImageTask");
            mImageTask = new ImageTaskImpl();
            mImageTask.startTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPageTimer != null) {
            // cancel stops future runs and purge drops the cancelled tasks from the queue; nulling
            // the field makes the next onResume build a fresh Timer.
            mPageTimer.cancel();
            mPageTimer.purge();
            mPageTimer = null;
        }
        if (mImageTask != null) {
            mImageTask.stopTask();
            mImageTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The ad views are released before the superclass tears the activity down; either may be
        // null if a subclass never set it.
        if (mStickyTopAd != null) {
            mStickyTopAd.destroy();
        }
        if (mStickyBottomAd != null) {
            mStickyBottomAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Posting a Message whose what is a dialog id shows that dialog on the handler's thread; the
     * call is skipped once the activity is finishing.
     */
    protected final Handler mShowDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                try {
                    showDialog(msg.what);
                } catch (IllegalArgumentException didNotCreateADialog) {
                    Logger.w("FlxMain", "ElrorixActivity.mShowDialogHandler", didNotCreateADialog);
                }
            }
        }
    };

    /**
     * Same pattern as the show handler, but removeDialog drops the managed dialog so the next
     * showDialog rebuilds it.
     */
    protected final Handler mRemoveDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                try {
                    removeDialog(msg.what);
                } catch (IllegalArgumentException viewNotAttachedToWindowManager) {
                    Logger.w("FlxMain", "ElrorixActivity.mRemoveDialogHandler",
                            viewNotAttachedToWindowManager);
                }
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOGKEY_NETWORKERROR: {
            dialog = new AlertDialog.Builder(this).setMessage(
                    "The network connection failed. Press Retry to make another attempt.")
                    .setTitle("Network Error").setCancelable(true).setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Retry reruns the resume logic, which is where pages reload
                                    // their data; the guards there keep the timer and image task
                                    // single.
                                    onResume();
                                }
                            }).setNegativeButton(getResources().getString(R.string.label_cancel),
                            null).create();
            break;
        }
        case DIALOGKEY_DATESELECT:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResourceString(R.string.select_date))
                    .setItems(DialogUtils.getShowtimesDateOptions(this),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.d("Elrorix", "ShowtimesList DIALOG_DATE_SELECT which:"
                                            + which);
                                    // For example, which = 2 moves the calendar two days ahead of
                                    // the current date and time, and that date becomes the
                                    // showtimes date.
                                    Calendar date = Calendar.getInstance();
                                    date.add(Calendar.DATE, which);
                                    Logger.d("Elrorix", "ShowtimesList DIALOG_DATE_SELECT date:"
                                            + date.getTime());
                                    ElrorixApplication.setShowtimesDate(date.getTime());
                                    Trackers.instance().track("/showtimes/selectDate",
                                            "Select Date");
                                    // The page reloads for the new date; the dialog is then
                                    // removed rather than dismissed, so the next showDialog calls
                                    // onCreateDialog again and rebuilds the date options from the
                                    // current day.
                                    onResume();
                                    removeDialog(DIALOGKEY_DATESELECT);
                                }
                            }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public void refreshSticky() {
        // In landscape both sticky ads are hidden; otherwise both are refreshed. Both fields must
        // be set before this is called.
        if (ElrorixApplication.isLandscape(this)) {
            mStickyTopAd.setVisibility(View.GONE);
            mStickyBottomAd.setVisibility(View.GONE);
        } else {
            mStickyTopAd.refreshAds();
            mStickyBottomAd.refreshAds();
        }
    }

    /**
     * The default order is LIFO, so the most recently requested image is handled first.
     */
    public void orderImage(ImageOrder io) {
        orderImageLifo(io);
    }

    public void orderImageLifo(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImageLifo(io);
        }
    }

    public void orderImageFifo(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImageFifo(io);
        }
    }

    private View.OnClickListener mDateSelectOnClickListener = null;

    /**
     * Built lazily once and reused, so every date button shares one listener that opens the date
     * dialog.
     */
    protected synchronized View.OnClickListener getDateSelectOnClickListener() {
        if (mDateSelectOnClickListener == null) {
            mDateSelectOnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(DIALOGKEY_DATESELECT);
                }
            };
        }
        return mDateSelectOnClickListener;
    }

    private View.OnClickListener mStartSettingsClickListener = null;

    /**
     * Lazily created and shared; each click starts SettingsPage from this activity.
     */
    public synchronized View.OnClickListener getStartSettingsClickListener() {
        if (mStartSettingsClickListener == null) {
            mStartSettingsClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Intent settingsIntent = new Intent(ElrorixActivityCopy.this, SettingsPage.class);
                    startActivity(settingsIntent);
                }
            };
        }
        return mStartSettingsClickListener;
    }

    protected String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    /**
     * While connected, up to three retries run: a failure at counts 0, 1 and 2 raises the count
     * and calls retryAction, and a failure at count 3 resets it to 0 and shows the error. With no
     * connection the count resets and the error shows at once.
     */
    protected void retryLogic(DaoException de) {
        if (!ElrorixApplication.isConnected()) {
            mRetryCount = 0;
            ErrorDialog.handleException(de, this, dialogDecorator);
        } else if (mRetryCount < 3) {
            // re-try
            mRetryCount++;
            retryAction();
        } else {
            // reached retry limit
            mRetryCount = 0;
            ErrorDialog.handleException(de, this, dialogDecorator);
        }
    }

    /**
     * Called by retryLogic to repeat the failed operation; does nothing by default.
     */
    protected void retryAction() {
    }

    /**
     * Reports one Impression event per featured movie each time the page is tracked, after the
     * superclass tracking runs; nothing is sent when the list is null or empty.
     */
    protected void trackPage() {
        super.trackPage();
        List<Movie> featuredMovies = getFeaturedMovies();
        if (featuredMovies != null && !featuredMovies.isEmpty()) {
            // The loop walks a copy rather than the list returned by getFeaturedMovies.
            List<Movie> featuredMoviesCopy = ListHelper.copy(featuredMovies);
            for (Movie movie : featuredMoviesCopy) {
                AdManager.instance().trackEvent(movie.getFeaturedId(), "Impression", "");
            }
        }
    }

    /**
     * Returns null by default, so no impressions are sent unless a subclass overrides this.
     */
    protected List<Movie> getFeaturedMovies() {
        return null;
    }

    /**
     * A background task records the resume counter when it starts and passes it here; the result
     * is true if the page is pausing or has been resumed again since then, and the task should
     * then discard its work.
     */
    protected boolean shouldSkipBackgroundTask(int currResumeCtr) {
        if (topLevelDecorator.isPausing() || currResumeCtr != TopLevelDecorator.getResumeCtr()) {
            Logger.w("FlxMain", className + ".shouldSkipBackgroundTask #" + currResumeCtr);
            return true;
        }
        return false;
    }
}
