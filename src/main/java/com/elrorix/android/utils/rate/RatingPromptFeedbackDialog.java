/*
 * Feedback step shown after the user says they do not enjoy the app. The positive button opens the
 * feedback form and the negative button turns the prompt off, both through AppRater.
 */
package com.elrorix.android.utils.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import net.elrorix.android.R;

public class RatingPromptFeedbackDialog extends DialogFragment {

    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        return new AlertDialog.Builder(context).setCancelable(true).setTitle(R.string.negative_rate_message)
                .setPositiveButton(R.string.negative_message_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.feedbackYes(context);
                    }
                }).setNegativeButton(R.string.negative_message_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.feedbackNo(context);
                    }
                }).create();
    }

    /**
     * Runs only when the dialog is cancelled rather than answered. feedbackCancel resets the
     * launch count so the prompt can return after 10 more launches.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        final FragmentActivity context = getActivity();
        AppRater.feedbackCancel(context);
    }

}
