/*
 * Runs a three-step app-rating prompt, keeping its state in the "apprater" SharedPreferences keys
 * launch_count, dontshowagain and lastRunVersion. appLaunched counts launches and resets the state
 * on a version upgrade unless the user has rated positively. showRateDialog opens the enjoy dialog
 * once the count reaches 10. The dialog fragments call back here: yes on enjoy leads to the rate
 * dialog and no leads to the feedback dialog. A yes or no on the rate or feedback dialog stops
 * prompting, and any cancel sets the count back to zero. Each step also sends a tracking event.
 */
package com.elrorix.android.utils.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.elrorix.android.analytics.Tracker;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;

/**
 * App Rating prompt
 */
public class AppRater {

    /**
     * Example: with lastRunVersion 41, current version 42 and no positive rating, the count and
     * dontshowagain are reset and the count then rises to 1.
     */
    public static void appLaunched(Context context) {
        final SharedPrefs sp = DiWrap.elrorixComponent(context).sharedPrefs();
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = prefs.edit();
        final int currVersionCode = ElrorixApplication.getVersionCode();
        // A missing key reads as 0, so a fresh install with a positive version code counts as an
        // upgrade. lastRunVersion is written only in the reset branch, so a user who rated
        // positively keeps looking like an upgrade, but the reset is skipped.
        final boolean isUpgrade = prefs.getLong("lastRunVersion", 0) < currVersionCode;
        if (isUpgrade && !sp.getHasUserRatedAppPositively()) {
            // reset if upgrade && !"official" rating state
            Logger.d("FlxMain", "AppRater.appLaunched reset prompt");
            editor.putBoolean("dontshowagain", false);
            editor.putLong("launch_count", 0);
            editor.putLong("lastRunVersion", currVersionCode);
            // apply writes to memory at once, so the reads below already see the reset values.
            editor.apply();
        }

        // Increment launch counter
        if (prefs.getBoolean("dontshowagain", false)) {
            Logger.d("FlxMain", "AppRater.appLaunched rate dialog disabled");
        } else {
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            Logger.d("FlxMain", "AppRater.appLaunched launch count: " + launch_count);
            editor.putLong("launch_count", launch_count);
            editor.apply();
        }
    }

    /**
     * Only reads the state: with 10 or more launches (for example, the 10th launch after a reset)
     * the enjoy dialog is shown. The count changes only through appLaunched and the dialog
     * answers.
     */
    public static void showRateDialog(Activity context) {

        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long launch_count = prefs.getLong("launch_count", 0);
        if (launch_count >= 10) {
            showEnjoyDialog(context);
        }
    }

    /**
     * Turns prompting off until an upgrade resets it in appLaunched, which happens only if the
     * user has not rated positively.
     */
    protected static void stopPrompt(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", true);
        editor.apply();
    }

    /**
     * A zero count means another 10 launches must pass before showRateDialog prompts again.
     */
    protected static void delayPrompt(Activity activity) {
        // Delay again (reset launch counter)
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launch_count", 0);
        editor.apply();
    }

    /**
     * Activities that are not FragmentActivity, and finishing activities, get no dialog and no
     * tracking. The prompt is tracked only when the dialog is actually shown.
     */
    protected static void showEnjoyDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            if (activity.isFinishing()) {
                return;
            }
            final FragmentActivity fa = (FragmentActivity) activity;
            final FragmentManager fm = fa.getSupportFragmentManager();
            RatingPromptEnjoyDialog ea = new RatingPromptEnjoyDialog();
            ea.show(fm, "RatingPromptEnjoyDialog");
            final ElrorixComponent component = DiWrap.elrorixComponent(activity);
            trackPrompt(component.gaTracker());
        }
    }

    protected static void showRateUsDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            if (activity.isFinishing()) {
                return;
            }
            final FragmentActivity fa = (FragmentActivity) activity;
            final FragmentManager fm = fa.getSupportFragmentManager();
            RatingPromptRateDialog ea = new RatingPromptRateDialog();
            ea.show(fm, "RatingPromptRateDialog");
        }
    }

    protected static void showFeedbackDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            if (activity.isFinishing()) {
                return;
            }
            final FragmentActivity fa = (FragmentActivity) activity;
            final FragmentManager fm = fa.getSupportFragmentManager();
            final RatingPromptFeedbackDialog ea = new RatingPromptFeedbackDialog();
            ea.show(fm, "RatingPromptFeedbackDialog");
        }
    }

    /**
     * Moves from the enjoy step to the rate step; the prompt state is left unchanged here.
     */
    protected static void enjoyYes(Activity activity) {
        showRateUsDialog(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackEnjoyYes(component.gaTracker());
    }

    /**
     * Moves from the enjoy step to the feedback step; the prompt state is left unchanged here.
     */
    protected static void enjoyNo(Activity activity) {
        showFeedbackDialog(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackEnjoyNo(component.gaTracker());
    }

    protected static void enjoyCancel(Activity activity) {
        delayPrompt(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackEnjoyCancel(component.gaTracker());
    }

    /**
     * Setting the positive-rating flag stops appLaunched from resetting dontshowagain on later
     * upgrades, so the prompt stays off for good.
     */
    protected static void rateYes(Activity activity) {
        launchAppStore(activity);
        stopPrompt(activity);
        // tag this user
        ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackRateYes(component.gaTracker());
        SharedPrefs sp = component.sharedPrefs();
        sp.setHasUserRatedAppPositively(true);
    }

    protected static void rateNo(Activity activity) {
        stopPrompt(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackRateNo(component.gaTracker());
    }

    protected static void rateCancel(Activity activity) {
        delayPrompt(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackRateCancel(component.gaTracker());
    }

    /**
     * Opens the feedback form and turns prompting off, just as a no answer does.
     */
    protected static void feedbackYes(Activity activity) {
        Starter.launchFeedbackForm(activity);
        stopPrompt(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackFeedbackYes(component.gaTracker());

    }

    protected static void feedbackNo(Activity activity) {
        stopPrompt(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackFeedbackNo(component.gaTracker());
    }

    protected static void feedbackCancel(Activity activity) {
        delayPrompt(activity);
        final ElrorixComponent component = DiWrap.elrorixComponent(activity);
        trackFeedbackCancel(component.gaTracker());
    }

    /*
     * Tracking
     */
    private static void trackPrompt(Tracker tracker) {
        tracker.track("/rating-prompt", "Rating - Prompt");
    }

    /**
     * All answer events share the same path, name and category, "RatingPrompt2"; only the final
     * label differs.
     */
    private static void trackEnjoyYes(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "EnjoyYes");
    }

    private static void trackEnjoyNo(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "EnjoyNo");
    }

    private static void trackEnjoyCancel(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "EnjoyCancel");
    }

    private static void trackRateYes(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "RateYes");
    }

    private static void trackRateNo(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "RateNo");
    }

    private static void trackRateCancel(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "RateCancel");
    }

    private static void trackFeedbackYes(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "FeedbackYes");
    }

    private static void trackFeedbackNo(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "FeedbackNo");
    }

    private static void trackFeedbackCancel(Tracker tracker) {
        tracker.trackEvent("/rating-prompt", "Rating - Prompt", "RatingPrompt2", "FeedbackCancel");
    }

    /**
     * The store URI prefix depends on F.IS_AMAZON_BUILD, and the same package name is appended to
     * either prefix.
     */
    public static void launchAppStore(Activity context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((F.IS_AMAZON_BUILD ? "https://www.amazon.com/gp/mas/dl/android?p="
                : "market://details?id=")
                + "net.elrorix.android"));
        Starter.tryLaunch(context, marketIntent);
    }
}
