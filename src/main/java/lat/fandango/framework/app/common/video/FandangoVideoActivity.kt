/*
 * Reads trailer and movie details from the launching intent into fields, then starts a presenter
 * whose callbacks, openFreeWheelActivity and playTrailer, read those fields. onCreate has to fill
 * the fields before presenter.start(). Each callback launches the next activity and finishes this
 * one.
 */
package lat.fandango.framework.app.common.video

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.elrorix.android.R
import unnamed.FandangoVideoPresenter
import unnamed.FandangoVideoPresenterImpl
import unnamed.FandangoVideoView
import unnamed.Injection

class FandangoVideoActivity : AppCompatActivity(), FandangoVideoView {
    lateinit var presenter: FandangoVideoPresenter
    private var trailerDuration = 0.0
    private var trailerURL = ""
    private var fwVideoAssetId = ""
    private var movieFandangoId = ""
    private var movieGenres = ""
    private var movieMotionPictureRating = ""

    override fun openFreeWheelActivity(
            networkId: Int,
            fwProfile: String,
            fwAdsURL: String,
            fwSiteSectionId: String,
            fwAssetFallbackId: String,
            fwSiteSectionFallbackId: String,
            advertisingId: String
    ) {
        // Combines the presenter's ad settings with the values read in onCreate. trailer_duration
        // is sent as a Double, although it arrived as a String.
        val intent = Intent(this, FreeWheelActivity::class.java)
        intent.putExtra("fw_network_id", networkId)
        intent.putExtra("fw_profile", fwProfile)
        intent.putExtra("fw_ads_url", fwAdsURL)
        intent.putExtra("fw_site_section_id", fwSiteSectionId)
        intent.putExtra("fw_asset_fallback_id", fwAssetFallbackId)
        intent.putExtra("fw_site_section_fallback_id", fwSiteSectionFallbackId)
        intent.putExtra("_fw_did_google_advertising_id", advertisingId)
        intent.putExtra("fw_video_asset_id", fwVideoAssetId)
        intent.putExtra("trailer_duration", trailerDuration)
        intent.putExtra("trailer_url", trailerURL)
        intent.putExtra("mv", movieFandangoId)
        intent.putExtra("genre", movieGenres)
        intent.putExtra("rt", movieMotionPictureRating)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so pressing back in the ad player
        // skips it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fandango_video)

        // With no extras, every field keeps its default of an empty string or 0.0.
        intent?.extras?.let {
            trailerURL = it.getString(TRAILER_URL, "")
            // A missing or unparsable duration becomes 0.0. For example, "95.5" gives 95.5 and
            // "abc" gives 0.0.
            val duration = it.getString(TRAILER_DURATION) ?: "0.0"
            trailerDuration = try {
                duration.toDouble()
            } catch (e: NumberFormatException) {
                0.0
            }
            fwVideoAssetId = it.getString(FREE_WHEEL_ID, "")
            movieFandangoId = it.getString(MOVIE_FANDANGO_ID, "")
            movieGenres = it.getString(MOVIE_GENRES, "")
            movieMotionPictureRating = it.getString(MOVIE_MOTION_PICTURE_RATING, "")
        }

        val configManager = Injection.provideConfigManager()
        val deviceIdManager = Injection.provideDeviceIdManager(this)

        // The presenter is built only after the fields are set, so any callback that start
        // triggers sees the intent values.
        presenter = FandangoVideoPresenterImpl(this, configManager, deviceIdManager)
        presenter.start()
    }

    override fun playTrailer() {
        // Only the trailer URL is passed on; the FreeWheel and movie fields are not used on this
        // path.
        VideoPlayerActivity.start(this, trailerURL)
        finish()
    }

    companion object {
        // EXTRA
        const val FREE_WHEEL_ID = "free_wheel_id"
        const val TRAILER_URL = "trailer_url"
        const val TRAILER_DURATION = "trailer_duration"
        const val MOVIE_GENRES = "genre"
        const val MOVIE_MOTION_PICTURE_RATING = "rt"
        const val MOVIE_FANDANGO_ID = "mv"

    }
}
