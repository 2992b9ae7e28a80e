/*
 * Entry activity that resets app-wide state on a fresh start, runs the secondary startup tasks off
 * the UI thread if they have not run yet, and then routes the launch intent. onCreate resets ads,
 * startup flags, properties and ticket state only when no top-level activity exists. onResume
 * either launches at once or starts the background tasks and lets the handler message trigger the
 * launch. regularLaunch handles a notification click, then tries app links and phone deep links;
 * otherwise it forwards the intent's data and extras to the main intent and finishes. The static
 * helpers read or consume the "bootstrap_origin_override" extra to set the analytics origin.
 */
package com.elrorix.android.bootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.activity.DeepLink;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.TicketDao;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.mobilepush.PushListener;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.widget.WidgetProvider;

import net.elrorix.android.R;
import net.elrorix.android.Starter;

public class BootstrapActivity extends Activity {
    /**
     * The Handler is created during activity construction, so the callback runs on the UI thread
     * even though the background task sends the message.
     */
    private final Handler regularLaunchHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message message) {
            regularLaunch();
            return true;
        }
    });

    /** Set once the secondary tasks have been started by this activity. Accessed on the UI thread only. */
    private boolean secondaryTasksStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("FlxMain", "BootstrapActivity.onCreate");

        boolean isPhonePath = Properties.instance().isPhoneUi();

        // The bootstrap layout is shown only on the phone UI while secondary tasks are still
        // pending, because only then does a wait come before regularLaunch finishes the activity.
        if (!StartupTaskManager.instance().hasSecondaryAppProcTasksRun() && isPhonePath) {
            this.setContentView(R.layout.bootstrap);
        }
        // A count of zero is treated as a fresh app start; if a top-level activity is alive, the
        // reset is skipped so running screens keep their state.
        if (TopLevelDecorator.getInstanceCount() == 0) {
            AdsArbiter.launch().onAppStart();
            AdsArbiter.trailer().onAppStart();
            // Clearing these flags lets the pre-activity and post-activity task sets run again on
            // their next call.
            StartupTaskManager.instance().onAppStart();
            Properties.instance().reset();
            TicketDao.resetTicketUpcoming();
        } else {
            Logger.w("FlxMain", "BootstrapActivity.onCreate existing Elrorix instance detected");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "BootstrapActivity.onResume");

        // The pending completion message performs the launch.
        if (this.secondaryTasksStarted) {
            return;
        }

        if (StartupTaskManager.instance().hasSecondaryAppProcTasksRun()) {
            regularLaunch();
        } else {
            // Set before the background work is posted, so a repeated onResume on this instance
            // does not start the tasks twice.
            this.secondaryTasksStarted = true;
            ThreadHelper.invokeLater(new Runnable() {
                public void run() {
                    StartupTaskManager.instance().runSecondaryAppProcTasks(BootstrapActivity.this);
                    // The empty message hands control back to the UI thread after
                    // runSecondaryAppProcTasks returns, so the launch happens only after those
                    // tasks finish.
                    BootstrapActivity.this.regularLaunchHandler.sendEmptyMessage(0);
                }
            }, "runSecondaryAppProcTasks");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.isFinishing()) {
            // Passing 0 for both animations suppresses the transition when this activity goes
            // away, so the hand-off to the next screen shows no exit animation.
            this.overridePendingTransition(0, 0);
        }
    }

    private void regularLaunch() {
        Intent originalIntent = this.getIntent();

        if (originalIntent.hasExtra("bootstrap_track_magic")) {
            String magic = originalIntent.getStringExtra("bootstrap_track_magic");
            PushListener.handleNotificationClick(this, magic);
        }

        // Each link handler returns true when it consumed the URI, and the activity then finishes
        // without opening the main screen; the origin is the override extra if present, else
        // "applink" or "deeplink".
        if (DeepLink.handleDirectAppLinks(originalIntent.getData(), this,
                getTrackingOrigin(originalIntent, "applink"))) {
            this.finish();
            return;
        }

        if (DeepLink.handleDirectPhoneDeepLinks(originalIntent.getData(), this,
                getTrackingOrigin(originalIntent, "deeplink"))) {
            this.finish();
            return;
        }

        // Reached only when no link handler claimed the data; an override extra, if present, wins
        // over organic and is removed here.
        setTrackingOrigin(this, originalIntent, Trackers.ORIGIN_ORGANIC);

        Intent intent = getMainIntent(this);

        // The URI moves to the new intent and is cleared on the original, so afterwards only the
        // main intent carries it.
        intent.setData(originalIntent.getData());
        originalIntent.setData(null);
        WidgetProvider.propagateIntentExtras(originalIntent, intent);

        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("FlxMain", "BootstrapActivity.onDestroy");
    }

    public static Intent getMainIntent(Context context) {
        return Starter.getPhoneTopLevelIntent(context);
    }

    /**
     * For the first time calls on a given Intent, ID what the tracking origin should be and tag for future use.
     * */
    public static void setTrackingOrigin(Context context, Intent originalIntent) {
        // Unlike the three-argument form, this leaves the current origin untouched when no
        // override exists; removing the extra means only the first call per intent applies it.
        if (originalIntent != null && originalIntent.hasExtra("bootstrap_origin_override")) {
            DiWrap.elrorixComponent(context).gaTracker().setOrigin(originalIntent.getExtras().getString("bootstrap_origin_override"));
            originalIntent.removeExtra("bootstrap_origin_override");
        }
    }

    /**
     * For the first time calls on a given Intent, ID what the tracking origin should be and tag for future use.
     *
     * @param fallbackOriginTag
     *            The origin that will be applied if none was specified.
     * */
    public static void setTrackingOrigin(Context context, Intent originalIntent, String fallbackOriginTag) {
        if (originalIntent != null && originalIntent.hasExtra("bootstrap_origin_override")) {
            DiWrap.elrorixComponent(context).gaTracker().setOrigin(originalIntent.getExtras().getString("bootstrap_origin_override"));
            originalIntent.removeExtra("bootstrap_origin_override");
        } else {
            DiWrap.elrorixComponent(context).gaTracker().setOrigin(fallbackOriginTag);
        }
    }

    /** Just check if an origin override was set. If exists, return that value otherwise return the given default. */
    public static String getTrackingOrigin(Intent originalIntent, String defaultOrigin) {
        // Reads without removing the extra, so a later setTrackingOrigin call on the same intent
        // still finds it.
        return originalIntent != null && originalIntent.hasExtra("bootstrap_origin_override") ? originalIntent
                .getStringExtra("bootstrap_origin_override") : defaultOrigin;
    }
}
