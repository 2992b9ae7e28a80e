/*
 * Plays FreeWheel pre-roll ads full-screen and then hands off to a trailer player. onCreate reads
 * intent extras, creates an ad context for the network, builds a request (site section, video
 * asset and key-values) and submits it. A successful request collects the preroll slots and plays
 * them one at a time. Each slot-end event pops the next slot until the list is empty, and then
 * playMainVideo starts VideoPlayerActivity with the trailer URL and the same context. The
 * slot-start and impression listeners set currentPlayingSlot and currentAd, which the skip button,
 * the ad-link dialog and the lifecycle callbacks act on.
 */
package lat.fandango.framework.app.common.video

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.util.Hashtable
import lat.fandango.framework.app.common.view.ui.FWCountdownTextView
import net.elrorix.android.R
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.AdRequestConfiguration
import tv.freewheel.ad.IAdContext
import tv.freewheel.ad.IAdInstance
import tv.freewheel.ad.IAdManager
import tv.freewheel.ad.IConstants
import tv.freewheel.ad.IEvent
import tv.freewheel.ad.IEventListener
import tv.freewheel.ad.ISlot
import tv.freewheel.ad.KeyValueConfiguration
import tv.freewheel.ad.SiteSectionConfiguration
import tv.freewheel.ad.VideoAssetConfiguration
import unnamed.Logger

class FreeWheelActivity : AppCompatActivity() {
    private lateinit var adLinkView: View
    private lateinit var adSkipButton: Button
    private lateinit var countdownTextView: FWCountdownTextView
    private lateinit var fwConstants: IConstants
    private lateinit var fwContext: IAdContext
    private lateinit var fwManager: IAdManager
    /**
     * Queue consumed from the front by playNextPreRoll; it is assigned only after a successful
     * request.
     */
    private lateinit var preRollSlots: MutableList<ISlot>
    private lateinit var trailerURL: String
    /**
     * Set on each slot start and null before the first one, so pause, resume and stop do nothing
     * until then.
     */
    private var currentPlayingSlot: ISlot? = null
    /**
     * Ad instance from the latest impression, used by the "more info" button to send a click.
     */
    private var currentAd: IAdInstance? = null
    private lateinit var adFrameLayout: FrameLayout

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // When the fullscreen bit is cleared (for example by showSystemUI after a touch), the bars
        // are hidden again 3000 ms later.
        this.window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                Handler().postDelayed({ hideSystemUI() }, 3000)
            }
        }
        setContentView(R.layout.activity_free_wheel)
        adFrameLayout = findViewById(R.id.adFrameLayout)
        adLinkView = findViewById(R.id.adLinkView)
        adSkipButton = findViewById(R.id.adSkipButton)

        adSkipButton.setOnClickListener { skipAd() }

        // All ad setup runs only when the intent has extras; missing string keys become "",
        // networkId becomes 0 and duration 0.0.
        intent?.extras?.let {

            val networkId = it.getInt("fw_network_id")
            val profile = it.getString("fw_profile", "")
            val adsUrl = it.getString("fw_ads_url", "")
            val siteSectionId = it.getString("fw_site_section_id", "")
            val assetFallbackId = it.getString("fw_asset_fallback_id", "")
            val siteSectionfallbackId =
                it.getString("fw_site_section_fallback_id", "")
            val advertisingId = it.getString("_fw_did_google_advertising_id", "")
            val videoAssetId = it.getString("fw_video_asset_id", "")
            val duration = it.getDouble("trailer_duration")

            trailerURL = it.getString("trailer_url", "")

            val movieFandangoId = it.getString("mv", "")
            val movieGenres = it.getString("genre", "")
            val movieMotionPictureRating = it.getString("rt", "")

            // Must precede submitAdRequest, which uses fwContext and fwConstants set here.
            initAdManager(networkId)

            val request = configureAdRequest(
                profile,
                adsUrl,
                siteSectionId,
                videoAssetId,
                duration,
                assetFallbackId,
                siteSectionfallbackId,
                advertisingId
            )

            val metaData =
                buildMetadata(videoAssetId, movieFandangoId, movieGenres, movieMotionPictureRating)

            submitAdRequest(request, metaData)

        }
    }

    /**
     * Two fixed entries (env, hidepreroll) plus the asset and movie fields; submitAdRequest turns
     * every entry into a request key-value.
     */
    private fun buildMetadata(
        videoAssetId: String,
        fandangoId: String?,
        genres: String?,
        pictureRating: String?
    ): Hashtable<String, String?> {
        val metaData = Hashtable<String, String?>()
        metaData["freewheelId"] = videoAssetId
        metaData["env"] = "production"
        metaData["hidepreroll"] = "false"
        metaData["mv"] = fandangoId
        metaData["genre"] = genres
        metaData["rt"] = pictureRating
        return metaData
    }

    /**
     * Both the site section and the video asset use CUSTOM ids with a fallback id; the asset
     * duration is marked EXACT with ATTENDED autoplay, and the advertising id is sent as a
     * key-value.
     */
    private fun configureAdRequest(
        profile: String,
        adsUrl: String,
        siteSectionId: String,
        videoAssetId: String,
        duration: Double,
        assetFallbackId: String,
        siteSectionFallbackId: String,
        advertisingId: String
    ): AdRequestConfiguration {

        val fwRequest = AdRequestConfiguration(adsUrl, profile)
        val siteSection = SiteSectionConfiguration(siteSectionId, IConstants.IdType.CUSTOM)
        siteSection.setFallbackId(siteSectionFallbackId)
        fwRequest.setSiteSectionConfiguration(siteSection)

        val videoAsset = VideoAssetConfiguration(
            videoAssetId,
            IConstants.IdType.CUSTOM,
            duration,
            IConstants.VideoAssetDurationType.EXACT,
            IConstants.VideoAssetAutoPlayType.ATTENDED
        )
        videoAsset.setFallbackId(assetFallbackId)
        fwRequest.setVideoAssetConfiguration(videoAsset)

        val userIdParameter = KeyValueConfiguration("_fw_did_google_advertising_id", advertisingId)
        fwRequest.addKeyValueConfiguration(userIdParameter)
        return fwRequest
    }

    private fun submitAdRequest(fwRequest: AdRequestConfiguration, keyValues: Hashtable<String, String?>) {

        // The activity and the ad frame must be registered before submitting so the ad renders
        // into adFrameLayout.
        fwContext.setActivity(this)
        fwContext.registerVideoDisplayBase(adFrameLayout)

        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), object : IEventListener {
            override fun run(event: IEvent) {
                val eventType = event.getType()
                // The data value is stringified and then parsed, so only "true" (any case) counts;
                // a missing value becomes "null", which gives false.
                val requestSuccess = "${event.getData()[fwConstants.INFO_KEY_SUCCESS()]}".toBoolean()
                // Any outcome other than a successful completion falls back to the trailer, so the
                // user is never stuck on an empty ad screen.
                if (fwConstants.EVENT_REQUEST_COMPLETE() == eventType && requestSuccess) {
                    Logger.log("Request completed successfully")
                    handleAdManagerRequestComplete()
                } else {
                    Logger.log("Request failed. Playing main content.")
                    playMainVideo()
                }
            }
        })

        // Metadata is appended after the listener is registered but before submit; Hashtable key
        // order is unspecified.
        keyValues.keys.forEach {
            fwRequest.addKeyValueConfiguration(KeyValueConfiguration(it, keyValues[it]))
        }
        fwContext.submitRequestWithConfiguration(fwRequest, 5.0)
    }

    /**
     * Re-hides the bars and resumes the slot that onPause paused.
     */
    override fun onResume() {
        super.onResume()
        hideSystemUI()
        fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME())
        currentPlayingSlot?.resume()
    }

    override fun onPause() {
        super.onPause()
        fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE())
        currentPlayingSlot?.pause()
    }

    override fun onRestart() {
        super.onRestart()
        fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART())
    }

    override fun onStart() {
        super.onStart()
        fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START())
    }

    override fun onStop() {
        super.onStop()
        fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP())
    }

    /**
     * Constants come from the new context, so fwConstants is unusable before this runs.
     */
    private fun initAdManager(networkId: Int) {
        fwManager = AdManager.getInstance(getApplicationContext())
        fwManager.setNetwork(networkId)
        fwContext = fwManager.newContext()
        fwConstants = fwContext.constants
    }

    /**
     * Registers the start, end and impression listeners before the first slot is played, so the
     * first slot's events are observed.
     */
    private fun handleAdManagerRequestComplete() {
        Logger.log("Playing preroll slots")
        preRollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL())

        Logger.log("Preroll slots count: ${preRollSlots.size}")

        fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), object : IEventListener {
            override fun run(event: IEvent) {
                // The lookup can return null, in which case the countdown view receives null as
                // its slot.
                val slotId = event.data[fwConstants.INFO_KEY_CUSTOM_ID()].toString()
                currentPlayingSlot = fwContext.getSlotByCustomId(slotId)
                Logger.log("Started playing slot: $slotId")

                // A new countdown view, 30 px tall across the top, is created for each slot; the
                // end listener removes whichever one the field holds last.
                countdownTextView = FWCountdownTextView(
                    this@FreeWheelActivity,
                    currentPlayingSlot,
                    adSkipButton
                )
                val frameLayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    30,
                    Gravity.TOP
                )
                adFrameLayout.addView(countdownTextView, frameLayoutParams)
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), object : IEventListener {
            override fun run(event: IEvent) {
                val slotId = event.data[fwConstants.INFO_KEY_CUSTOM_ID()].toString()
                val adSlot = fwContext.getSlotByCustomId(slotId)
                Logger.log("Completed playing slot: $slotId")
                adFrameLayout.removeView(countdownTextView)
                // Remove the click listener when the ad is finished
                adLinkView.setOnClickListener(null)
                // Only preroll slots advance the chain; slots of other time position classes end
                // without starting anything.
                if (adSlot != null
                    && adSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_PREROLL()
                ) {
                    playNextPreRoll()
                }
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), object : IEventListener {
            override fun run(event: IEvent) {
                // Scans the current slot's ad instances for the impression's ad id; if several
                // match, the last one wins.
                val adInstanceId = event.data[fwConstants.INFO_KEY_AD_ID()] as Int
                currentPlayingSlot?.adInstances?.forEach {
                    if (it.adId == adInstanceId) {
                        currentAd = it
                    }
                }
                // The click listener is attached only after an impression, so taps before any ad
                // has shown do nothing; bringChildToFront raises the link view above its siblings
                // so it receives touches.
                Handler(mainLooper).post(object : Runnable {
                    override fun run() {
                        adLinkView.setOnClickListener { openAd() }
                        adLinkView.parent.bringChildToFront(adLinkView)
                    }
                })
            }
        })

        // Posting defers the first play until after this callback returns.
        Handler(mainLooper).post(object : Runnable {
            override fun run() {
                playNextPreRoll()
            }
        })
    }

    private fun playNextPreRoll() {
        // An empty list, whether the response held no prerolls or all have played, moves on to the
        // trailer. Example: with slots A and B, A plays, its end plays B, and B's end finds the
        // list empty and starts the main video.
        if (preRollSlots.size > 0) {
            val adSlot = preRollSlots.removeAt(0)
            Logger.log("Playing preroll slot: ${adSlot.getCustomId()}, duration: ${adSlot.getTotalDuration()}")
            adSlot.play()
        } else {
            Logger.log("Finished all prerolls. Starting main content.")
            playMainVideo()
        }
    }

    private fun playMainVideo() {
        Logger.log("Play main video.")
        // finish() removes this screen so Back does not return to the ads.
        VideoPlayerActivity.start(this, trailerURL, fwContext)
        finish()
    }

    /**
     * Pauses the slot, then asks for confirmation. "More info" sends a click event to the current
     * ad's renderer, which does nothing if no impression has occurred. "Cancel" resumes the slot.
     */
    private fun openAd() {
        pauseCurrentSlot()
        Handler(mainLooper).post(object : Runnable {
            override fun run() {
                val builder = AlertDialog.Builder(this@FreeWheelActivity)
                builder.setMessage(R.string.leave_screen_to_view_ad)
                builder.setPositiveButton(R.string.more_info) { dialog, _ ->
                    currentAd?.rendererController?.processEvent(fwConstants.EVENT_AD_CLICK())
                    dialog.dismiss()
                }
                builder.setNegativeButton(R.string.txt_cancel) { dialog, _ ->
                    resumeCurrentSlot()
                    dialog.dismiss()
                }
                // Not cancelable, so the user must choose one of the two buttons.
                builder.setCancelable(false)
                builder.show()
            }
        })
    }

    /**
     * Hides the skip button and then stops the current slot, if one has started.
     */
    private fun skipAd() {
        Logger.log("Pause ad close button clicked")
        Handler(mainLooper).post(object : Runnable {
            override fun run() {
                adSkipButton.visibility = View.GONE
                if (currentPlayingSlot != null) {
                    stopCurrentSlot()
                }
            }
        })
    }

    private fun stopCurrentSlot() {
        currentPlayingSlot?.stop()
    }

    private fun pauseCurrentSlot() {
        currentPlayingSlot?.pause()
    }

    private fun resumeCurrentSlot() {
        currentPlayingSlot?.resume()
    }

    /**
     * A touch reveals the bars; the visibility listener in onCreate hides them again after 3 s.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        showSystemUI()
        return super.onTouchEvent(event)
    }

    /**
     * Keeps the layout flags but drops HIDE_NAVIGATION and FULLSCREEN, so the bars appear and the
     * listener sees the fullscreen bit cleared.
     */
    private fun showSystemUI() {
        window?.let {
            it.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Uses IMMERSIVE rather than the sticky variant, so a swipe leaves the bars visible until the
     * listener or onResume hides them again.
     */
    private fun hideSystemUI() {
        window?.let {
            it.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    companion object {
    }
}
