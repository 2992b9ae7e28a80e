/*
 * Shows numbered dialogs built by DialogBuilder and sends their button events to one listener at a
 * time. showDialog swaps the registered listener and discards the previously created dialog, so
 * onCreateDialog builds a fresh one. If DialogBuilder returns null for an id, the superclass is
 * asked instead.
 */
package com.elrorix.android.activity;

import android.app.Dialog;

import com.elrorix.android.activity.common.DialogDecoratedActivity;
import com.elrorix.android.view.DialogBuilder;

public class DialogActivity extends TopLevelActivity implements DialogDecoratedActivity {

    private Dialog lastDialog;
    private int lastDialogId;

    public void showDialog(int dialogId, DialogBuilder.DialogListener dialogListener) {
        DialogBuilder.DialogEvents.instance().removeListeners();
        if (dialogListener != null) {
            DialogBuilder.DialogEvents.instance().addListener(dialogListener);
        }
        // Removing the cached dialog makes the framework call onCreateDialog again, rather than
        // reusing a dialog built from earlier data.
        if (lastDialog != null) {
            this.removeDialog(lastDialogId);
            lastDialog = null;
        }
        showDialog(dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        lastDialogId = dialogId;
        lastDialog = DialogBuilder.createDialog(this, dialogId);
        if (lastDialog == null) {
            lastDialog = super.onCreateDialog(dialogId);
        }
        return lastDialog;
    }

}
