package com.elrorix.android.activity.decorator;

import android.app.Activity;
import android.app.Dialog;

import com.elrorix.android.view.DialogBuilder;

/**
 * Shows the app's numbered dialogs (built by DialogBuilder) through the activity's managed
 * dialogs, and hands the button clicks of the shown dialog to the given listener.
 */
public class DialogDecorator extends ActivityDecorator {

    public DialogDecorator(Activity activity) {
        super(activity);
    }

    /**
     * The listener hears the next click of any dialog (DialogEvents clears it after one click);
     * null shows the dialog without a listener. The dialog is built anew each time, so a message
     * handed over through ObjectHolder is read again.
     */
    @SuppressWarnings("deprecation")
    public void showDialog(int id, DialogBuilder.DialogListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        DialogBuilder.DialogEvents.instance().removeListeners();
        if (listener != null) {
            DialogBuilder.DialogEvents.instance().addListener(listener);
        }
        activity.removeDialog(id);
        activity.showDialog(id);
    }

    /**
     * @return the dialog for the id, or null when DialogBuilder knows no such id
     */
    public Dialog onCreateDialog(int id) {
        return DialogBuilder.createDialog(activity, id);
    }
}
