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
import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.SettingsPageLink;

import java.util.Calendar;

import net.elrorix.android.util.DialogUtils;

public abstract class ElrorixActivity extends DecoratedActionBarFragmentActivity implements SettingsPageLink {
    /**
     * The simple name of the runtime subclass, not of ElrorixActivity.
     */
    protected final String className = this.getClass().getSimpleName();
    protected Dialog mLoadingDialog = null;
    protected int mRetryCount = 0;

    protected BannerAdView mStickyBottomAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including the re-creation after a rotation.
        ElrorixApplication.setCurrentDimensions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mStickyBottomAd != null) {
            mStickyBottomAd.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy tears down the activity.
        if (mStickyBottomAd != null) {
            mStickyBottomAd.destroy();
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
    protected final Handler mShowDialogHandler = new Handler() {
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

    protected final Handler mRemoveDialogHandler = new Handler() {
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

    protected String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }
}
