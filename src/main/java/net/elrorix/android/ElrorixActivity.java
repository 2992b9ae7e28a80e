package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.ImageTaskImpl;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.SettingsPageLink;

import java.util.Calendar;
import java.util.Timer;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.util.DialogUtils;

public abstract class ElrorixActivity extends DecoratedActionBarFragmentActivity implements SettingsPageLink {
    /**
     * The simple name of the runtime subclass, not of ElrorixActivity.
     */
    protected final String className = this.getClass().getSimpleName();
    public Dialog mLoadingDialog = null;
    protected int mRetryCount = 0;

    protected BannerAdView mStickyBottomAd;
    /** The top banner of the list pages' layout; null on other pages. */
    protected AdView mStickyTopAd;
    /** Runs the page's background loads; made on resume, dropped on pause. */
    public Timer mPageTimer;
    private ImageTaskImpl mImageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including the re-creation after a rotation.
        ElrorixApplication.setCurrentDimensions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPageTimer == null) {
            mPageTimer = new Timer();
        }
        if (mImageTask == null) {
            mImageTask = new ImageTaskImpl();
            mImageTask.startTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mStickyBottomAd != null) {
            mStickyBottomAd.hide();
        }
        // A cancelled Timer takes no new tasks, so onResume makes a fresh one.
        if (mPageTimer != null) {
            mPageTimer.cancel();
            mPageTimer = null;
        }
        if (mImageTask != null) {
            mImageTask.stopTask();
            mImageTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy tears down the activity.
        if (mStickyBottomAd != null) {
            mStickyBottomAd.destroy();
        }
        if (mStickyTopAd != null) {
            mStickyTopAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("The network connection failed. Press Retry to make another attempt.").setTitle("Network Error")
                        .setCancelable(true)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Calls onResume directly to rerun the subclass's loading, without
                                // a lifecycle change.
                                onResume();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .create();
                break;
            case 6:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getResourceString(R.string.date_to_show))
                        .setItems(DialogUtils.getShowtimesDateOptions(this),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.d("Elrorix", "ShowtimesList DIALOG_DATE_SELECT which:" + which);
                                        Calendar date = Calendar.getInstance();
                                        // The item index is used as a day offset from today, so
                                        // index 2 selects the date two days from now.
                                        date.add(Calendar.DAY_OF_MONTH, which);
                                        Logger.d("Elrorix", "ShowtimesList DIALOG_DATE_SELECT date:" + date.getTime());
                                        ElrorixApplication.setShowtimesDate(DateTimeHelper.hoursToZero(date.getTime()));
                                        onResume();
                                        // Removed rather than dismissed, so the next showDialog(6)
                                        // builds it again with fresh date options.
                                        removeDialog(6);
                                    }
                                })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public void refreshSticky() {
        // Assumes mStickyBottomAd has been set; unlike onPause and onDestroy, nothing here checks
        // for null.
        if (ElrorixApplication.isLandscape(this)) {
            // no sticky ad in landscape
            mStickyBottomAd.setVisibility(View.GONE);
        } else {
            mStickyBottomAd.refresh();
        }
    }

    /**
     * Posting msg.what lets code on other threads show a dialog by id. This Handler is bound to
     * the looper of the thread that constructs the activity.
     */
    public final Handler mShowDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If ElrorixActivity is finishing without killing
            // the Handler, the showDialog can cause an exception.
            if (!isFinishing()) {
                try {
                    showDialog(msg.what);
                } catch (IllegalArgumentException didNotCreateADialog) {
                    Logger.w("FlxMain", "ElrorixActivity.mShowDialogHandler", didNotCreateADialog);
                }
            }
        }
    };

    public final Handler mRemoveDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If ElrorixActivity is finishing without killing
            // the Handler, the removeDialog can cause an exception.
            if (!isFinishing()) {
                try {
                    removeDialog(msg.what);
                } catch (IllegalArgumentException viewNotAttachedToWindowManager) {
                    Logger.w("FlxMain", "ElrorixActivity.mRemoveDialogHandler", viewNotAttachedToWindowManager);
                }
            }
        }
    };

    private View.OnClickListener mDateSelectOnClickListener = null;
    private View.OnClickListener mStartSettingsClickListener = null;

    @Override
    public synchronized View.OnClickListener getStartSettingsClickListener() {
        if (mStartSettingsClickListener == null) {
            mStartSettingsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settingsIntent = new Intent(ElrorixActivity.this, SettingsPage.class);
                    startActivity(settingsIntent);
                }
            };
        }
        return mStartSettingsClickListener;
    }

    public String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    public synchronized View.OnClickListener getDateSelectOnClickListener() {
        if (mDateSelectOnClickListener == null) {
            mDateSelectOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(6);
                }
            };
        }
        return mDateSelectOnClickListener;
    }

    /** Queues an image load; orders made while the page is paused are dropped. */
    public void orderImage(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImage(io);
        }
    }

    /** Queues an image load behind the ones already ordered. */
    public void orderImageFifo(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImageFifo(io);
        }
    }

    /**
     * Up to three silent retries through retryAction while online; then, or at once when offline,
     * the count starts over and the error is shown.
     */
    protected void retryLogic(DaoException de) {
        if (ElrorixApplication.isConnected() && mRetryCount < 3) {
            mRetryCount++;
            retryAction();
        } else {
            mRetryCount = 0;
            ErrorDialog.handleException(de, this);
        }
    }

    /** Repeats the failed load for retryLogic; does nothing by default. */
    protected void retryAction() {
    }

    /**
     * Tracks the page view under the page's analytics tag and title (taken over from the older
     * copy of this class).
     */
    protected void trackPage() {
        Trackers.instance().track(getAnalyticsTag(), getAnalyticsTitle());
    }

    /** The page path trackPage() sends; none by default. */
    protected String getAnalyticsTag() {
        return null;
    }

    /** The page title trackPage() sends; none by default. */
    protected String getAnalyticsTitle() {
        return null;
    }

    /**
     * True when a background task started at resume count currResumeCtr should drop its result:
     * the page is pausing or has been resumed again since.
     */
    protected boolean shouldSkipBackgroundTask(int currResumeCtr) {
        return topLevelDecorator.isPausing() || currResumeCtr != TopLevelDecorator.getResumeCtr();
    }
}
