// Stand-in for the Google Ads conversion tracking SDK's install-referrer receiver (served by no registry;
// ad services are not rebuilt): it logs the referrer it is handed and reports no conversion anywhere.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ConversionTracking", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
