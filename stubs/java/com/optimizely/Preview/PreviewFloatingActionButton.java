// Stand-in for the old Optimizely Android SDK's floating button of edit and preview modes (see
// com.optimizely.Build): a small button on each activity that shows the running mode and the
// latest goals and errors.
package com.optimizely.Preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.optimizely.Optimizely;
import com.optimizely.utils.OptimizelyLogBuffer;

public final class PreviewFloatingActionButton implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "OptimizelyPreviewButton";
    private static boolean started;

    private final Optimizely optimizely;

    private PreviewFloatingActionButton(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Shows the button on every activity resumed from now on; later calls change nothing. */
    public static synchronized void start(Optimizely optimizely) {
        if (!started && optimizely.getApplication() != null) {
            started = true;
            optimizely.getApplication().registerActivityLifecycleCallbacks(new PreviewFloatingActionButton(optimizely));
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout) || content.findViewWithTag(TAG) != null) {
            return;
        }
        Button button = new Button(activity);
        button.setTag(TAG);
        button.setText(Optimizely.getRunningMode().toString());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptimizelyLogBuffer buffer = optimizely.getLogBuffer();
                StringBuilder text = new StringBuilder();
                if (buffer != null) {
                    for (String line : buffer.getLines()) {
                        text.append(line).append('\n');
                    }
                }
                new AlertDialog.Builder(activity).setTitle(Optimizely.getRunningMode() + " mode")
                        .setMessage(text.length() == 0 ? "No goals or errors yet" : text).setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
        ((FrameLayout) content).addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
