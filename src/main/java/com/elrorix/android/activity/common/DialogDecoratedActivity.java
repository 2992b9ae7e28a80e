package com.elrorix.android.activity.common;

import com.elrorix.android.view.DialogBuilder;

/**
 * Host contract for showing decorated dialogs; Activity already supplies isFinishing() and
 * runOnUiThread().
 */
public interface DialogDecoratedActivity {

    void showDialog(int id, DialogBuilder.DialogListener listener);

    boolean isFinishing();

    void runOnUiThread(Runnable runnable);

}
