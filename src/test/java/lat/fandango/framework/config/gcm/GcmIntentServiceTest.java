/*
 * Checks that the push-message service, built and created through Robolectric, handles a receive
 * intent that carries a message extra and logs that it finished, by searching the captured log
 * under the logger's tag.
 */
package lat.fandango.framework.config.gcm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void aPushMessageIsHandledAndLogged() {
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi"));
        // The check passes if any captured line under that tag has exactly this text, so other log
        // lines don't matter.
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(l -> l.msg.equals("onHandleIntent completeWakefulIntent")));
    }
}
