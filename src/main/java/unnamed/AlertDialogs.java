package unnamed;

import android.content.Context;
import android.view.View;

import android.app.AlertDialog;

/** The app's dialogs. */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    /** A dialog around a view with one button that closes it. */
    public static class AlertDialogBuilder {

        private final AlertDialog.Builder builder;

        public AlertDialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The view fills the dialog; cancelable lets a tap outside or back close it. */
        public AlertDialogBuilder setView(View view, boolean cancelable) {
            builder.setView(view).setCancelable(cancelable);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text) {
            builder.setPositiveButton(text, null);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
