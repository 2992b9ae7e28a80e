/*
 * Shows a DaoException as a message in a MessageView on the activity's UI thread. handleException
 * picks the text, the severity and an optional tap action from the exception's type and from
 * whether the application reports a connection. Every message it shows also gets a long-press
 * listener from getLongClickListener, which opens a dialog with the exception message and can copy
 * the exception's string form to the clipboard. Nothing is posted when the activity is null or
 * finishing.
 */
package com.elrorix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elrorix.android.view.MessageView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;

public class ErrorMessage {
    public static void handleException(final DaoException de, final Activity activity, final MessageView messageView) {
        // Returning before posting any work means a finishing activity never gets a view update or
        // a settings launch from here.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Posting to the UI thread lets background callers report errors, since the view is only
        // touched inside the runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View.OnLongClickListener lcl = getLongClickListener(de);
                // Interrupted requests show nothing, and this early return also skips the
                // setVisibility call at the end.
                if (DaoException.Type.NETWORK_INTERRUPTED == de.getType()) {
                    return;
                } else if (!ElrorixApplication.isConnected() || DaoException.Type.NETWORK == de.getType()) {
                    messageView.load(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Starter.launchSystemSettings(activity);
                        }
                    }, lcl, 2131231158, MessageView.MessageType.WARN);
                } else if (DaoException.Type.NETWORK_UNSTABLE == de.getType()) {
                    messageView.load(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Starter.launchSystemSettings(activity);
                        }
                    }, lcl, 2131231160, MessageView.MessageType.WARN);
                } else if (DaoException.Type.SERVER_DATA == de.getType()) {
                    // The text joins two string resources with ": ", and SERVER_DATA and
                    // SERVER_API differ only in the first part.
                    messageView.load(null, lcl,
                        activity.getString(2131231166) + ": " + activity.getString(2131231164), MessageView.MessageType.ERROR);
                } else if (DaoException.Type.SERVER_API == de.getType()) {
                    messageView.load(null, lcl,
                        activity.getString(2131231165) + ": " + activity.getString(2131231164), MessageView.MessageType.ERROR);
                } else if (DaoException.Type.SERVER_ERROR_MSG == de.getType()) {
                    // The exception's own message is shown as is, with no tap action.
                    messageView.load(null, lcl, de.getMessage(), MessageView.MessageType.ERROR);
                } else if (DaoException.Type.USER_ACCT == de.getType()) {
                    messageView.load(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Starter.launchLoginPage(activity, null);
                        }
                    }, lcl, 2131231173, MessageView.MessageType.WARN);
                } else if (DaoException.Type.SYSTEM_TIME == de.getType()) {
                    messageView.load(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Starter.launchSystemDateSettings(activity);
                        }
                    }, lcl, 2131231169, MessageView.MessageType.WARN);
                } else if (DaoException.Type.SSL_HANDSHAKE == de.getType()) {
                    messageView.load(null, lcl, 2131231167, MessageView.MessageType.WARN);
                } else if (DaoException.Type.UNKNOWN == de.getType()) {
                    messageView.load(null, lcl, 2131231171, MessageView.MessageType.ERROR);
                }
                // Runs for every type that passed the first check, including a type that matched
                // no branch.
                messageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A new listener is built per exception and captures it, so the dialog always describes the
     * exception being displayed.
     */
    private static View.OnLongClickListener getLongClickListener(final DaoException de) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext())
                        .setTitle("Error details")
                        .setMessage(de.getMessage())
                        .setPositiveButton("Copy to clipboard", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies toString() rather than getMessage(), so for a Throwable
                                // the clipboard text normally also carries the class name.
                                cm.setPrimaryClip(ClipData.newPlainText("Elrorix exception", de.toString()));
                                dialog.dismiss();
                            }
                        }).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                ab.show();
                // Returning true marks the long press as consumed.
                return true;
            }
        };
    }
}
