/*
 * Follows a trailer through three activities. FandangoVideoActivity hands off to FreeWheelActivity
 * and finishes, FreeWheelActivity starts VideoPlayerActivity, and the player's captions switch
 * reads and writes the stored preference. Each activity is built from the intent the previous one
 * started, so extras set on the first intent can be checked as they arrive further down.
 */
package lat.fandango.framework.app.common.video;

import static net.elrorix.android.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserPreferencesDAO;
import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class TrailerTest {

    /**
     * Idles the main looper before each look at the started-activity queue, so starts posted as
     * messages are seen. Waits up to 10 s for an intent that is not null.
     */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(from).getNextStartedActivity();
        }, i -> i != null, 10000);
    }

    @Test
    public void trailerGoesThroughThePreRollWithNoAdAndPlaysWithTheStoredCaptions() throws Exception {
        UserPreferencesDAO preferences = UserPreferencesProvider.getInstance().getUserPreferencesDAO(RuntimeEnvironment.getApplication());
        // Captions are turned on in the stored preferences before the player is built, so a
        // checked switch shows the player read them.
        preferences.setCaptionsEnabled(true);
        Intent trailer = new Intent(RuntimeEnvironment.getApplication(), FandangoVideoActivity.class)
                .putExtra(FandangoVideoActivity.TRAILER_URL, "http://127.0.0.1:9/trailers/770001.mp4")
                .putExtra(FandangoVideoActivity.TRAILER_DURATION, "95.5")
                .putExtra(FandangoVideoActivity.FREE_WHEEL_ID, "fw-770001")
                .putExtra(FandangoVideoActivity.MOVIE_FANDANGO_ID, "770001");
        Activity video = Robolectric.buildActivity(FandangoVideoActivity.class, trailer).setup().get();

        Intent preRoll = nextStarted(video);
        assertEquals(FreeWheelActivity.class.getName(), preRoll.getComponent().getClassName());
        // The string 95.5 given as TRAILER_DURATION arrives under trailer_duration as the double
        // 95.5.
        assertEquals(95.5, preRoll.getDoubleExtra("trailer_duration", 0), 0);
        assertEquals("fw-770001", preRoll.getStringExtra("fw_video_asset_id"));
        assertTrue(video.isFinishing());

        Activity ads = Robolectric.buildActivity(FreeWheelActivity.class, preRoll).setup().get();
        // With no ad to show, the pre-roll screen goes on to the player and passes the trailer URL
        // as url.
        Intent player = nextStarted(ads);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/trailers/770001.mp4", player.getStringExtra("url"));

        VideoPlayerActivity playing = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        CompoundButton captions = playing.findViewById(R.id.captions);
        assertTrue(captions.isChecked());
        // Unchecking the switch writes false back into the same preferences object.
        captions.setChecked(false);
        assertFalse(preferences.isCaptionsEnabled());
        playing.finish();
    }
}
