/*
 * Requests runtime permissions through whichever host the constructor got, an activity or a
 * support fragment, in two groups: location and accounts. Each group is a Request that holds its
 * request code, its permissions, a pending callback Handler and an asked flag. askForPermission
 * answers at once when a permission is already granted; otherwise it stores the Handler and starts
 * the system request. The host must pass its onRequestPermissionsResult to this helper, which
 * routes the result by request code to the group's onResult, and that sends the answer to the
 * stored Handler once.
 */
package com.elrorix.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions for an activity or a support fragment. The host forwards
 * onRequestPermissionsResult here; the answer reaches the callback Handler as what 1 (granted) or
 * 0 (denied).
 */
public class PermissionHelper {

    /**
     * These codes tell the groups apart in onRequestPermissionsResult; a result with any other
     * code is ignored.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_ACCOUNTS = 2;

    /**
     * Exactly one of activity and fragment is non-null, set by the constructor used, and it
     * decides how requests and rationale checks are made.
     */
    private final Activity activity;
    private final Fragment fragment;
    private final Request location = new Request(REQUEST_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    private final Request accounts = new Request(REQUEST_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionHelper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Needs no helper instance: true when either the fine or the coarse location permission is
     * granted, false for a null context.
     */
    public static boolean hasLocationPermission(Context context) {
        return context != null && (granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public Request location() {
        return location;
    }

    public Request accounts() {
        return accounts;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            location.onResult(grantResults);
        } else if (requestCode == REQUEST_ACCOUNTS) {
            accounts.onResult(grantResults);
        }
    }

    /**
     * For a fragment that is not attached, getActivity can return null, and hasPermission then
     * reports false.
     */
    private Context getContext() {
        return activity != null ? activity : fragment.getActivity();
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One permission group. Without force it is asked at most once for this helper, so a screen
     * that asks on every resume does not ask again after the user answered.
     */
    public class Request {
        private final int requestCode;
        private final String[] permissions;
        /**
         * The Handler waiting for the answer, held from the request until onResult; a later
         * request replaces it.
         */
        private Handler callback;
        /**
         * Set by the first real request and never reset, so the block lasts as long as this helper
         * instance.
         */
        private boolean asked;

        Request(int requestCode, String... permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /** True when any permission of the group is granted. */
        public boolean hasPermission() {
            Context context = getContext();
            if (context == null) {
                return false;
            }
            for (String permission : permissions) {
                if (granted(context, permission)) {
                    return true;
                }
            }
            return false;
        }

        public boolean shouldShowRationale() {
            if (fragment != null) {
                // Only the first permission of the group is checked, for example
                // ACCESS_FINE_LOCATION for the location group.
                return fragment.shouldShowRequestPermissionRationale(permissions[0]);
            }
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
        }

        public void askForPermission(Handler callback) {
            askForPermission(callback, false);
        }

        /** An already granted permission is answered at once; otherwise the system dialog is shown. */
        public void askForPermission(Handler callback, boolean force) {
            if (hasPermission()) {
                if (callback != null) {
                    callback.sendEmptyMessage(1);
                }
                return;
            }
            // A repeated call without force returns here without sending anything, so that
            // caller's Handler gets no answer.
            if (asked && !force) {
                return;
            }
            asked = true;
            // A forced request overwrites any earlier pending Handler, so only the latest caller
            // hears the result.
            this.callback = callback;
            if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }

        /**
         * The group counts as granted when any single result is granted. For example, fine denied
         * and coarse granted sends 1, and an empty grantResults array, as from a cancelled
         * request, sends 0.
         */
        void onResult(int[] grantResults) {
            boolean isGranted = false;
            for (int result : grantResults) {
                isGranted |= result == PackageManager.PERMISSION_GRANTED;
            }
            // The callback is cleared before sending, so a second result for the same request
            // reaches no Handler.
            Handler target = callback;
            callback = null;
            if (target != null) {
                target.sendEmptyMessage(isGranted ? 1 : 0);
            }
        }
    }
}
