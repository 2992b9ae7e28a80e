/*
 * Shows the empty-list layout under an action bar titled from a string resource, and on every
 * resume stores 5 as the application's last tab.
 */
package com.elrorix.android.activity.common;

import android.os.Bundle;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;

public class UvMigratedActivity extends DecoratedActionBarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_list);
        createActionBar();
        setActionBarTitle(R.string.ab_fandango_uv_migrated);

    }

    @Override
    public void onResume() {
        super.onResume();
        ElrorixApplication.setLastTab(5);
    }

}
