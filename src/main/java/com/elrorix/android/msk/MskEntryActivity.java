/*
 * Hosts the sign-up flow on a blank portrait screen. It starts MskController's flow in onCreate
 * and tags every launched screen with its request code. Each result is passed to the controller,
 * and the activity finishes once the controller reports that the flow has ended or when any button
 * of the ineligible dialog is pressed.
 */
package com.elrorix.android.msk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elrorix.android.activity.common.DecoratedActivity;
import com.elrorix.android.utils.F;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.R;

public class MskEntryActivity extends DecoratedActivity {

    public static final String REQUEST_CODE = "MskEntryActivity.REQUEST_CODE";

    private class MskIneligibleDialogListener implements DialogBuilder.DialogListener {

        @Override
        public void onPositiveButtonClick(int resourceId) {
            finish();
        }

        @Override
        public void onNeutralButtonClick(int resourceId) {
            finish();
        }

        @Override
        public void onNegativeButtonClick(int resourceId) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sensor portrait needs API level 9; older devices get fixed portrait.
        setRequestedOrientation(F.API_LEVEL >= 9 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.blank_gray_page);
        startMsk();
    }

    private void startMsk() {
        MskController.instance().startFlow(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every screen the flow opens gets its request code as an extra under REQUEST_CODE.
        intent.putExtra(REQUEST_CODE, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the controller reports the end of the flow, including for unknown or
        // cancelled results.
        if (MskController.instance().onActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    protected void showMskIneligibleDialog() {
        showDialog(1000000400, new MskIneligibleDialogListener());
    }

}
