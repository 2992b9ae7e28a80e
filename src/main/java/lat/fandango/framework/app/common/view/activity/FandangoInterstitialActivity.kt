/*
 * Shows one interstitial ad in portrait. start serializes AdData to JSON in an extra, and onCreate
 * parses it back and passes it to the ad view. The activity finishes when the ad closes, when it
 * fails to load, or when the close view is tapped.
 */
package lat.fandango.framework.app.common.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.gson.Gson
import lat.fandango.framework.app.ads.view.FandangoInterstitialAdView
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.AdData

class FandangoInterstitialActivity : AppCompatActivity() {

    private lateinit var interstitialAdView: FandangoInterstitialAdView

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityStyler.apply(this, false)
        setContentView(R.layout.activity_interstitial_ad)
        val paramData = intent.getStringExtra(PARAM_DATA)
        // Gson yields null when the extra is missing, so the ad view can receive null data.
        val data: AdData? = Gson().fromJson(paramData, AdData::class.java)
        interstitialAdView = findViewById(R.id.interstitialAdView)
        interstitialAdView.setActivity(this)
        interstitialAdView.setData(data)
        // Every path out of this listener finishes the activity and returns to the caller.
        interstitialAdView.setCustomAdListener(object : AdListener() {
            override fun onAdClosed() {
                finish()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                interstitialAdView.hide()
                finish()
            }
        })


        val closeAdView = findViewById<View>(R.id.closeInterstitialAdView)
        closeAdView.isClickable = true
        closeAdView.setOnClickListener { finish() }
        // Applies the slide animations to this activity's opening transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    companion object {
        private var PARAM_DATA = "param_data"

        fun getParamData(): String {
            return PARAM_DATA
        }

        fun start(activity: Activity, data: AdData?) {

            // Null data starts nothing, so an interstitial is never opened without content.
            if (data == null)
                return

            val dataJson = Gson().toJson(data)
            val intent = Intent(activity, FandangoInterstitialActivity::class.java)
            // This is the same key that onCreate reads the JSON back with.
            intent.putExtra(getParamData(), dataJson)
            activity.startActivity(intent)
        }

    }
}
