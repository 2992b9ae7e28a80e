/*
 * Turns a DaoException into the matching error dialog on the UI thread. Two entry points share one
 * mapping. The first asks a DialogDecoratedActivity to show a dialog by id. The second builds the
 * dialog with DialogBuilder for any Activity and shows it itself. Lost connectivity takes
 * precedence over the exception's type, a server error message is stored in ObjectHolder before
 * its dialog is requested, and a type with no branch shows nothing.
 */
package com.elrorix.android.utils;

import android.app.Activity;
import android.app.Dialog;

import com.elrorix.android.activity.common.DialogDecoratedActivity;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;

public class ErrorDialog {
    public static void handleException(final DaoException de,
            final DialogDecoratedActivity activity) {
        // Nothing is shown for a missing or finishing activity. de is read later inside run().
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // runOnUiThread runs at once on the UI thread and posts otherwise, so callers on worker
        // threads can use this method.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Checked first: while offline, every exception type maps to the network dialog.
                if (!ElrorixApplication.isConnected()
                        || DaoException.Type.NETWORK == de.getType()) {
                    activity.showDialog(1000000900, (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.NETWORK_UNSTABLE == de.getType()) {
                    activity.showDialog(
                            1000000908,
                            (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.SERVER_DATA == de.getType()) {
                    activity.showDialog(1000000901, (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.SERVER_API == de.getType()) {
                    activity.showDialog(1000000902, (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.SERVER_ERROR_MSG == de.getType()) {
                    // The message is stored under the dialog id's decimal string, "1000000903",
                    // before that dialog is requested.
                    ObjectHolder.instance().put(
                            String.valueOf(1000000903),
                            de.getMessage());
                    activity.showDialog(
                            1000000903, (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.USER_ACCT == de.getType()) {
                    activity.showDialog(1000000904,
                            (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.SYSTEM_TIME == de.getType()) {
                    activity.showDialog(
                            1000000909, (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.SSL_HANDSHAKE == de.getType()) {
                    activity.showDialog(1000000910,
                            (DialogBuilder.DialogListener) null);
                } else if (DaoException.Type.UNKNOWN == de.getType()) {
                    activity.showDialog(1000000907, (DialogBuilder.DialogListener) null);
                }
            }
        });
    }
    /**
     * Applies the same mapping for a plain Activity, building each Dialog with DialogBuilder
     * inside run() and passing it to showDialog.
     */
    public static void handleException(final DaoException de,
            final Activity activity, int id3) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!ElrorixApplication.isConnected()
                        || DaoException.Type.NETWORK == de.getType()) {
                    showDialog(DialogBuilder.createDialog(activity,
                            1000000900),
                            activity);
                } else if (DaoException.Type.NETWORK_UNSTABLE == de.getType()) {
                    showDialog(
                            DialogBuilder.createDialog(activity,
                                    1000000908),
                            activity);
                } else if (DaoException.Type.SERVER_DATA == de.getType()) {
                    showDialog(
                            DialogBuilder.createDialog(activity,
                                    1000000901),
                            activity);
                } else if (DaoException.Type.SERVER_API == de.getType()) {
                    showDialog(
                            DialogBuilder.createDialog(activity,
                                    1000000902),
                            activity);
                } else if (DaoException.Type.SERVER_ERROR_MSG == de.getType()) {
                    // The message is stored under the same key as in the other overload.
                    ObjectHolder.instance().put(
                            String.valueOf(1000000903),
                            de.getMessage());
                    showDialog(
                            DialogBuilder.createDialog(activity,
                                    1000000903),
                            activity);
                } else if (DaoException.Type.USER_ACCT == de.getType()) {
                    showDialog(
                            DialogBuilder.createDialog(activity,
                                    1000000904),
                            activity);
                } else if (DaoException.Type.SYSTEM_TIME == de.getType()) {
                    showDialog(
                            DialogBuilder
                                    .createDialog(
                                            activity,
                                            1000000909),
                            activity);
                } else if (DaoException.Type.SSL_HANDSHAKE == de.getType()) {
                    showDialog(
                            DialogBuilder
                                    .createDialog(
                                            activity,
                                            1000000910),
                            activity);
                } else if (DaoException.Type.UNKNOWN == de.getType()) {
                    showDialog(
                            DialogBuilder.createDialog(activity,
                                    1000000907),
                            activity);
                }
            }
        });
    }

    /**
     * Posts again to the UI thread and checks isFinishing inside, so the dialog is not shown on an
     * activity that started finishing in the meantime.
     */
    private static void showDialog(final Dialog dialog, final Activity activity) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }
}
