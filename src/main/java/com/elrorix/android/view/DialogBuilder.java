/*
 * Builds the app's dialogs from numeric dialog ids and also shows a terms dialog and plain notices
 * directly. Most buttons of the id-based dialogs use shared static click listeners that forward to
 * the DialogEvents singleton. DialogEvents passes each click to every registered DialogListener
 * and then drops them all, so a subscriber must register again before each dialog it cares about.
 * Cancelling such a dialog is reported as a neutral click with id 0. Dialogs that are shown
 * directly go through showDialog, which creates and shows them on the UI thread only while the
 * activity is not finishing.
 */
package com.elrorix.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.elrorix.android.utils.ObjectHolder;

import java.util.LinkedList;
import java.util.List;

import net.elrorix.android.Starter;

/**
 * Be aware: any subscribers should call DialogEvents.removeListeners()
 * in their onPause or onCreate events to flush the listener queue.
 */
public class DialogBuilder {
    /**
     * Receives the three kinds of button press. The id is the which value from DialogInterface: a
     * button constant, or a row index for list dialogs. A cancel routed here arrives as 0.
     */
    public interface DialogListener {
        void onPositiveButtonClick(int id);
        
        void onNeutralButtonClick(int id);
        
        void onNegativeButtonClick(int id);
    }
    
    /**
     * Process-wide singleton holding the current subscribers. Each dispatch method calls every
     * listener in the order it was added and then clears the list, so a listener added once hears
     * at most one event.
     */
    public static class DialogEvents {
        
        private static final DialogEvents INSTANCE = new DialogEvents();
        
        /**
         * Insertion order is kept and duplicates are allowed, so adding the same listener twice
         * makes it receive each event twice.
         */
        private final List<DialogListener> listeners = new LinkedList<DialogListener>();
        
        private DialogEvents() {}
        
        public static DialogEvents instance() {
            return INSTANCE;
        }
        
        /**
         * A listener stays registered until the next dispatch or a removeListeners call; no method
         * removes just one listener.
         */
        public void addListener(final DialogListener listener) {
            listeners.add(listener);
        }
        
        public void removeListeners() {
            listeners.clear();
        }
        
        public void onPositiveButtonClick(int id) {
            for (DialogListener listener : listeners) {
                listener.onPositiveButtonClick(id);
            }
            // Clearing after the loop makes registration one-shot. The next dialog needs freshly
            // added listeners, and a late event with no subscribers is silently dropped.
            listeners.clear();
        }
        
        public void onNeutralButtonClick(final int id) {
            for (DialogListener listener : listeners) {
                listener.onNeutralButtonClick(id);
            }
            listeners.clear();
        }
        
        public void onNegativeButtonClick(final int id) {
            for (DialogListener listener : listeners) {
                listener.onNegativeButtonClick(id);
            }
            listeners.clear();
        }
    }
    
    /**
     * Stateless listener shared by several dialogs. It ignores the dialog and forwards
     * whichButton, so subscribers get DialogInterface.BUTTON_POSITIVE for the button, or the row
     * index when the listener is used with setItems.
     */
    private static final DialogInterface.OnClickListener dialogEventsPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            DialogEvents.instance().onPositiveButtonClick(whichButton);
        }
    };
    
    private static final DialogInterface.OnClickListener dialogEventsNegativeClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            DialogEvents.instance().onNegativeButtonClick(whichButton);
        }
    };
    
    private static final DialogInterface.OnClickListener dialogEventsNeutralClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            DialogEvents.instance().onNeutralButtonClick(whichButton);
        }
    };
    
    /**
     * A cancel, such as the back key on a cancelable dialog, becomes onNeutralButtonClick(0). That
     * lets neutral subscribers tell it apart from a real neutral press, which carries
     * BUTTON_NEUTRAL, and it also clears the listener list.
     */
    private static final DialogInterface.OnCancelListener dialogEventsCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            DialogEvents.instance().onNeutralButtonClick(0);
        }
    };
    
    // last message shown, reused when the dialog is created again without a new one
    private static String message = "";
    
    /**
     * Returns a new dialog for each recognised id, or null for any other id, so callers must
     * handle null. Titles, messages, themes and layouts are passed as raw resource ids.
     */
    public static Dialog createDialog(final Activity activity, int dialogId) {
        Dialog dialog = null;
        final Resources res = activity.getResources();
        switch (dialogId) {
        case 999999999:
            // A plain themed Dialog with a content layout; nothing in this case wires it to
            // DialogEvents.
            dialog = new Dialog(activity, 2131362115);
            dialog.setContentView(2130903228);
            dialog.setCancelable(true);
            break;
        case 1000000010:
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(res.getString(2131231019));
            builder.setMessage(res.getString(2131231010));
            builder.setCancelable(true);
            // Cancel, positive and negative all route through DialogEvents, so a subscriber hears
            // about each of these ways of closing the dialog.
            builder.setOnCancelListener(dialogEventsCancel);
            builder.setPositiveButton(res.getString(2131231012),
                    dialogEventsPositiveClick);
            builder.setNegativeButton(res.getString(2131230970),
                    dialogEventsNegativeClick);
            dialog = builder.create();
            break;
        case 1000000100:
            builder = new AlertDialog.Builder(activity);
            // The title and message resources are format strings filled with one fixed name. The
            // next case uses the same two resources with a different name.
            String title = String.format(
                    activity.getResources().getString(2131230949),
                    "Elrorix");
            String msg = String.format(
                    activity.getResources().getString(2131230948),
                    "Elrorix");
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setOnCancelListener(dialogEventsCancel);
            // This inline listener behaves exactly like dialogEventsPositiveClick.
            builder.setPositiveButton(res.getString(2131230905),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            DialogEvents.instance().onPositiveButtonClick(whichButton);
                        }
                    });
            builder.setNegativeButton(res.getString(2131230888),
                    dialogEventsNegativeClick);
            dialog = builder.create();
            break;
        case 1000000101:
            builder = new AlertDialog.Builder(activity);
            title = String.format(res
                    .getString(2131230949), "Facebook");
            msg = String.format(res
                    .getString(2131230948), "Facebook");
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setOnCancelListener(dialogEventsCancel);
            builder.setPositiveButton(res.getString(2131230905),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            DialogEvents.instance().onPositiveButtonClick(whichButton);
                        }
                    });
            builder.setNegativeButton(res.getString(2131230888),
                    dialogEventsNegativeClick);
            dialog = builder.create();
            break;
        case 1000000102:
            builder = new AlertDialog.Builder(activity);
            // The title comes from ObjectHolder under the key String.valueOf(dialogId), here
            // "1000000102". A null result falls back to a resource string.
            title = (String) ObjectHolder.instance().remove(
                    String.valueOf(dialogId));
            if (title == null) {
                title = res.getString(2131231225);
            }
            builder.setTitle(title);
            // The rows come from an array resource. Tapping a row reports its index through
            // onPositiveButtonClick, so in this dialog listeners must read id as a position, e.g.
            // 2 for the third row, not as a button constant.
            builder.setItems(2131296260,
                    dialogEventsPositiveClick);
            builder.setCancelable(true);
            builder.setOnCancelListener(dialogEventsCancel);
            builder.setNegativeButton(res.getString(2131230888),
                    dialogEventsNegativeClick);
            dialog = builder.create();
            break;
        case 1000000402:
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(res.getString(2131231190));
            builder.setCancelable(true);
            builder.setOnCancelListener(dialogEventsCancel);
            // This dialog has only a neutral button. Pressing it gives
            // onNeutralButtonClick(BUTTON_NEUTRAL), while cancelling gives
            // onNeutralButtonClick(0).
            builder.setNeutralButton(res.getString(2131231211),
                    dialogEventsNeutralClick);
            dialog = builder.create();
            break;
        case 1000000900:
            // From here to the last case, dialogs bypass DialogEvents. Buttons either act directly
            // on the activity or have a null listener, which only dismisses the dialog. No cancel
            // listener is set, so subscribers hear nothing from these dialogs.
            builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(2131231158))
                    .setTitle(activity.getString(2131231159))
                    .setCancelable(true)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the captured activity to open system settings; the dialog
                            // closes through the button's normal dismissal.
                            Starter.launchSystemSettings(activity);
                        }
                    }).setNegativeButton(activity.getResources().getString(2131230888), null);
            dialog = builder.create();
            break;
        case 1000000901:
            builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(2131231164))
                    .setTitle(activity.getString(2131231166))
                    .setCancelable(true)
                    .setNeutralButton("OK", null);
            dialog = builder.create();
        break;
        case 1000000902: 
            builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(2131231164))
                    .setTitle(activity.getString(2131231165))
                    .setCancelable(true)
                    .setNeutralButton("OK", null);
            dialog = builder.create();
        break;
        case 1000000903:
            // Same ObjectHolder lookup as above, keyed "1000000903". A non-null value replaces the
            // static message, and a null keeps the previous one. Because the field is static, that
            // previous value carries over to any activity that builds this dialog.
            msg = (String) ObjectHolder.instance().remove(String.valueOf(dialogId));
            if (msg != null) {
                message = msg;
            }
            builder = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setTitle(activity.getString(2131231172))
                    .setCancelable(true)
                    .setNeutralButton("OK", null);
            dialog = builder.create();
        break;
        case 1000000904:
            builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(2131231173))
                    .setTitle(activity.getString(2131231174))
                    .setCancelable(true)
                    .setNeutralButton(activity.getString(2131230904), 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Starter.launchLoginPage(activity, null);
                                    // Closes the dialog after starting the login page. No cancel
                                    // listener is set, so this only dismisses it.
                                    dialog.cancel();
                                }
                            });
            dialog = builder.create();
        break;
        case 1000000907:
            builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(2131231171))
                    .setTitle(activity.getString(2131231172))
                    .setCancelable(true)
                    .setNeutralButton("OK", null);
            dialog = builder.create();
            break;
        case 1000000908:
            builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(2131231160))
                    .setTitle(activity.getString(2131231161))
                    .setCancelable(true)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Starter.launchSystemSettings(activity);
                        }
                    }).setNegativeButton(activity.getResources().getString(2131230888), null);
            dialog = builder.create();
            break;
        case 1000000909:
            builder = new AlertDialog.Builder(activity)
                    .setMessage(2131231169)
                    .setTitle(2131231170)
                    .setCancelable(true)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Starter.launchSystemDateSettings(activity);
                        }
                    }).setNegativeButton(activity.getResources().getString(2131230888), null);
            dialog = builder.create();
            break;
        case 1000000910:
            builder = new AlertDialog.Builder(activity)
                    .setMessage(2131231167)
                    .setTitle(2131231168)
                    .setCancelable(true)
                    .setNeutralButton("OK", null);
            dialog = builder.create();
            break;
        // Wired like the first AlertDialog case: cancel, positive and negative all go through
        // DialogEvents.
        case 1000001000:
            builder = new AlertDialog.Builder(activity);
            builder.setTitle(res.getString(2131230864));
            builder.setMessage(res.getString(2131230863));
            builder.setCancelable(true);
            builder.setOnCancelListener(dialogEventsCancel);
            builder.setPositiveButton(res.getString(2131231027),
                    dialogEventsPositiveClick);
            builder.setNegativeButton(res.getString(2131230956),
                    dialogEventsNegativeClick);
            dialog = builder.create();
            break;
        default:
            break;
        }
        // Null for an unrecognised id.
        return dialog;
    }

    /**
     * Shows the terms dialog wired straight to the given listener, so DialogEvents and
     * removeListeners do not affect it. It does nothing for a null or finishing activity. The
     * listener is called without a null check, so it must be non-null whenever a button can be
     * pressed.
     */
    public static void showTermsOfService(final Activity activity, final DialogListener listener) {
        if (activity == null || activity.isFinishing()) { return; }

        final String msg = activity.getString(2131231016);
        // Turns the markup string into spans. Links in it become tappable only because showDialog
        // is called with true, which installs LinkMovementMethod.
        final Spanned spanned = Html.fromHtml(msg);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setMessage(spanned)
                .setCancelable(true)
                .setTitle(activity.getString(2131231019))
                .setPositiveButton(activity.getString(2131231017), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(which);
                    }
                })
                .setNegativeButton(activity.getString(2131231018), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling counts as declining: negative with id 0.
                        listener.onNegativeButtonClick(0);
                    }
                });
        showDialog(dialogBuilder, activity, true);
    }
    
    /** Protected streams do not play on a rooted device. */
    public static void showStreamUnsupportedOnRootedDevices(Activity activity) {
        showNotice(activity, "Streaming is not supported on rooted devices.");
    }

    /** This device may stream only over Wi-Fi. */
    public static void showNonWifiStreamUnsupported(Activity activity) {
        showNotice(activity, "On this device, streaming needs a Wi-Fi connection.");
    }

    /**
     * Same plain notice as the two methods above, for the general case.
     */
    public static void showStreamUnsupported(Activity activity) {
        showNotice(activity, "Streaming is not supported on this device.");
    }

    /**
     * A message with an OK button that only dismisses. It passes false, so no link handling or
     * button focus is applied.
     */
    private static void showNotice(Activity activity, String message) {
        showDialog(new AlertDialog.Builder(activity).setMessage(message).setCancelable(true)
                .setNeutralButton("OK", null), activity, false);
    }

    /**
     * Creates and shows the dialog inside a Runnable posted to the UI thread. isFinishing is
     * checked before posting and again inside the Runnable, because the activity can start
     * finishing between the two, and showing a dialog on a finishing activity's window can fail.
     */
    private static void showDialog(final AlertDialog.Builder dialogBuilder,
            final Activity activity, final boolean isDialogClickable) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                        if (isDialogClickable) {
                            // The message view exists only after show(), so this lookup has to
                            // follow dialog.show(). LinkMovementMethod then makes the spans in the
                            // message respond to taps.
                            TextView textView = (TextView) dialog
                                    .findViewById(android.R.id.message);
                            textView.setMovementMethod(LinkMovementMethod.getInstance()); 
                            // getButton returns null when the dialog has no positive button, hence
                            // the check. Focus on the positive button makes it the first target
                            // for key navigation.
                            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                            if (positiveButton != null) {
                                positiveButton.requestFocus();
                            }
                        }
                    }
                }
            });
        }
    }
}
