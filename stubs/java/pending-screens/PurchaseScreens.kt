// Placeholder, not a stand-in for outside code: the purchase screen and the ad view that the theater screens use,
// while issue 25 has not yet brought the real ones into the build on this branch. Only what those screens call: the
// purchase's launch starts the screen with the extras its real launch gives; the ad view shows nothing. Delete this
// file when the real ones are in the build (the compiler then reports the classes twice).
package lat.fandango.framework.pay

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class FandangoPurchaseActivity : AppCompatActivity() {
    companion object Launcher {
        @JvmStatic
        fun launch(activity: Activity, baseUrl: String, mid: String, tid: String, theaterId: String, showtimeDate: String) {
            activity.startActivity(Intent(activity, FandangoPurchaseActivity::class.java).putExtra("param_base_url", baseUrl)
                .putExtra("param_mid", mid).putExtra("param_tid", tid).putExtra("param_showtime_date", showtimeDate)
                .putExtra("param_theater_id", theaterId))
        }
    }
}
