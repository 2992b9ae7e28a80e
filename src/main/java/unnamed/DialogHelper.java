package unnamed;

import android.app.Activity;

import android.app.AlertDialog;

/** One dialog of a screen: a title, a message and one or two buttons. */
public class DialogHelper {

    /** Told which button was pressed. */
    public interface DialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private final Activity activity;
    private AlertDialog dialog;

    DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /** Shows the dialog; without a negative text it has one button, without a listener the buttons only close it. */
    public void show(String title, String message, String positive, String negative, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, (d, which) -> {
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                });
        if (negative != null) {
            builder.setNegativeButton(negative, (d, which) -> {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            });
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
