/*
 * An IntentService whose handler only writes a log line for each delivered intent and does nothing
 * else with it.
 */
package lat.fandango.framework.config.gcm;

import android.app.IntentService;
import android.content.Intent;

import unnamed.Logger;

public class GcmIntentService extends IntentService  {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("onHandleIntent completeWakefulIntent");
    }
}
