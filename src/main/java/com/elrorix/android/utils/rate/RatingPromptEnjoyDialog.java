/*
 * First step of the rating prompt. The positive button calls AppRater.enjoyYes, which opens the
 * rate dialog, and the negative button calls enjoyNo, which opens the feedback dialog.
 */
package com.elrorix.android.utils.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import net.elrorix.android.R;

public class RatingPromptEnjoyDialog extends DialogFragment {

    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        return new AlertDialog.Builder(context).setCancelable(true).setTitle(R.string.enjoy_dialog_title)
                .setPositiveButton(R.string.enjoy_dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.enjoyYes(context);
                    }
                }).setNegativeButton(R.string.enjoy_dialog_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.enjoyNo(context);
                    }
                }).create();
    }

    /**
     * Runs on back or outside-touch cancel, not on the two buttons, which dismiss instead. Only a
     * cancel delays the prompt through enjoyCancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        final FragmentActivity context = getActivity();
        AppRater.enjoyCancel(context);
    }

}
