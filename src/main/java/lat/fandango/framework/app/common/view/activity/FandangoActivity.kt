package lat.fandango.framework.app.common.view.activity

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import unnamed.AdData
import unnamed.Injection
import unnamed.MpsListener

abstract class FandangoActivity : AppCompatActivity(), MpsListener {

    fun releaseInjection() {
        Injection.getAdsManager().release()
    }

    override fun onMpsResponse(mpsResponse: AdData) {
        FandangoInterstitialActivity.start(this, mpsResponse)
    }

    fun postToMainThread(body: () -> Unit) {
        // The body always runs on the main thread, and only after the current message finishes,
        // even when this is called from the main thread.
        Handler(mainLooper).post(PostBodyTask(body))
    }

    fun openPlayStore() {
        val appPackageName = packageName
        val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        var marketFound = false

        // find all applications able to handle our rateIntent
        val otherApps = packageManager.queryIntentActivities(rateIntent, 0)
        // Only the first matching Play Store activity is used because of the break below.
        for (otherApp in otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName == "com.android.vending") {

                val otherAppActivity = otherApp.activityInfo
                val componentName = ComponentName(
                    otherAppActivity.applicationInfo.packageName,
                    otherAppActivity.name
                )
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.component = componentName

                startActivity(rateIntent)
                marketFound = true
                break
            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
            startActivity(webIntent)
        }
    }

    fun startAdsSession() {
        Injection.getAdsManager().startSession()
    }

    /**
     * This runs the same body as RunBodyTask; the two differ only in where they are scheduled.
     */
    class PostBodyTask internal constructor(private val body: () -> Unit) : Runnable {

        override fun run() {
            this.body()
        }
    }

    class RunBodyTask internal constructor(private val body: () -> Unit) : Runnable {

        override fun run() {
            this.body()
        }
    }

    fun runInBackground(body: () -> Unit) {
        // AsyncTask.execute uses the shared serial executor, so bodies queued here run one at a
        // time, in order, off the main thread.
        AsyncTask.execute(RunBodyTask(body))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The ads manager sees the result before the superclass passes it on to fragments.
        Injection.getAdsManager().onActivityResult(requestCode, resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        Injection.getScreenNavigator().pause()
    }

    override fun onResume() {
        super.onResume()
        Injection.getScreenNavigator().resume()
        // The listener is set again on every resume, so ad responses go to whichever activity
        // resumed last, and the interstitial opens from that activity.
        Injection.getAdsManager().setListener(this)
    }
}
