/*
 * Rate step shown after the user says they enjoy the app. The positive button opens the app store
 * and marks the user as having rated positively, and the negative button turns the prompt off.
 */
package com.elrorix.android.utils.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import net.elrorix.android.R;

public class RatingPromptRateDialog extends DialogFragment {

    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        return new AlertDialog.Builder(context).setCancelable(true).setTitle(R.string.rate_dialog_title)
                .setPositiveButton(R.string.rate_dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.rateYes(context);
                    }
                }).setNegativeButton(R.string.rate_dialog_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.rateNo(context);
                    }
                }).create();
    }

    /**
     * Runs only when the dialog is cancelled, not when a button is pressed. rateCancel resets the
     * launch count instead of turning the prompt off.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        final FragmentActivity context = getActivity();
        AppRater.rateCancel(context);
    }

}
