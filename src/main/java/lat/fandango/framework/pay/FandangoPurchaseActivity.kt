/*
 * Hosts a ticket-purchase web page in a WebView, with a presenter deciding what to load and how
 * navigation behaves. The launch helper packs five strings into intent extras, and onCreate reads
 * them back, closing at once if any is missing. Otherwise it builds the presenter with this
 * activity as its view and calls load. The presenter then reaches back through the view overrides
 * here to load URLs, open dialogs, stop loading and send analytics. Both web clients share the
 * activity's one progress bar, so progressBar must be assigned before configureWebView runs.
 */
package lat.fandango.framework.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import java.util.HashMap

import lat.fandango.framework.app.common.ConstantRequestImpl
import lat.fandango.framework.app.common.view.activity.FandangoActivity

import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.AdData
import unnamed.AlertDialogs
import unnamed.AnalyticsEvent
import unnamed.ExtraKey
import unnamed.Injection
import unnamed.LocalStorage
import unnamed.Logger
import unnamed.PurchasePresenter
import unnamed.PurchaseView
import unnamed.Screen
import unnamed.ViewUtils
import unnamed.WebViewHelper

class FandangoPurchaseActivity : FandangoActivity() , PurchaseView{
    override fun onMpsResponse(mpsResponse: AdData) {

    }

    override fun onPurchaseDone() {

    }

    companion object Launcher{

        /**
         * Stores each argument under the same extra key that onCreate reads back, so renaming a
         * key must be done in one place only, below.
         */
        @JvmStatic
        fun launch(
            activity: Activity,
            baseUrl: String,
            mid: String,
            tid: String,
            theaterId: String,
            showtimeDate: String) {

            val intent = Intent(activity, FandangoPurchaseActivity::class.java)
            intent.putExtra(PARAM_BASE_URL, baseUrl)
            intent.putExtra(PARAM_MID, mid)
            intent.putExtra(PARAM_TID, tid)
            intent.putExtra(PARAM_SHOWTIME_DATE, showtimeDate)
            intent.putExtra(PARAM_THEATER_ID, theaterId)
            activity.startActivity(intent)
        }

        private var PARAM_BASE_URL = "param_base_url"
        private var PARAM_MID = "param_mid"
        private var PARAM_TID = "param_tid"
        private var PARAM_SHOWTIME_DATE = "param_showtime_date"
        private var PARAM_THEATER_ID = "param_theater_id"
    }

    /**
     * Stays null when onCreate ends early over missing extras; the lifecycle and back-press calls
     * use safe calls, so they then do nothing.
     */
    private var presenter: PurchasePresenter? = null

    /**
     * The web clients capture this bar when constructed, so reading it before onCreate assigns it
     * throws for an uninitialized lateinit.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var webViewContent: WebView

    lateinit var errorView: View
    private lateinit var retryButton: Button

    override fun showPurchaseUrl(url: String) {
        webViewContent.loadUrl(url)
        Logger.log("Purchase url: " + url)
    }

    /**
     * Builds a second WebView inside a dialog; configureWebView gives it clients bound to the
     * activity's progress bar, so dialog page loads also move the main bar.
     */
    override fun showUrlDialog(url: String) {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(
            R.layout.common_webview, null
        )
        val webViewContent = dialogView.findViewById<WebView>(R.id.common_webview_content)
        configureWebView(webViewContent)
        webViewContent.loadUrl(url)
        webViewContent.setOnTouchListener(TouchBlocker)
        val builder = AlertDialogs.AlertDialogBuilder(this)
        builder.setView(dialogView, true)
        builder.setPositiveButton(resources.getString(R.string.txt_accept))
        builder.show()
    }

    /**
     * A false answer from the presenter steps back in web history and keeps the activity open;
     * true, or a null presenter, falls through to closing it.
     */
    override fun onBackPressed() {
        val handled = presenter?.handleBackPress()
        if (handled != null && !handled) {
            // If the page has no history, goBack does nothing and the activity simply stays open.
            webViewContent.goBack()
            return
        }

        super.onBackPressed()
        finish()
    }

    // Consumes every touch so the dialog's web content stays read-only
    internal object TouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Shows the bar at 1 when a page starts, then sets it to 100 and hides it on finish; an error
     * hides it without changing progress.
     */
    internal inner class ProgressWebViewClient(private val progressBar: ProgressBar) :
        WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // With the bar at 100, ProgressChromeClient keeps it hidden for any late progress
            // report until onPageStarted resets it to 1.
            progressBar.progress = 100
            ViewUtils.setVisible(progressBar, false)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            ViewUtils.setVisible(progressBar, true)
            progressBar.progress = 1
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            ViewUtils.setVisible(progressBar, false)
        }

        /**
         * Returning true stops the WebView from loading the URL itself; with no presenter yet,
         * false lets every link load normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val currentPresenter = presenter
            return if (currentPresenter != null) {
                return currentPresenter.shouldOverrideUrl(url)
            } else false
        }

        /**
         * The base implementation forwards to the string overload above, so the presenter decides
         * in both cases.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    internal inner class ProgressChromeClient(private val progressBar: ProgressBar) :
        WebChromeClient() {
        /**
         * Hides the bar once either value reaches 100. For example, a report of 60 while the bar
         * holds 1 shows it at 60, but a report of 80 after onPageFinished set 100 leaves it
         * hidden.
         */
        override fun onProgressChanged(view: WebView, progress: Int) {
            if (progress == 100 || progressBar.progress == 100) {
                ViewUtils.setVisible(progressBar, false)
            } else {
                ViewUtils.setVisible(progressBar, true)
                progressBar.progress = progress
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        setContentView(R.layout.activity_fandango_purchase)
        // Views are looked up before configureWebView, because it hands progressBar to the new
        // clients.
        progressBar = findViewById(R.id.buyTickets_progressbar)
        webViewContent = findViewById(R.id.buyTickets_webview_content)


        errorView = findViewById(R.id.errorView)
        retryButton = findViewById(R.id.retryButton)

        configureWebView(webViewContent)

        val baseUrl = intent?.getStringExtra(PARAM_BASE_URL)
        val mid = intent?.getStringExtra(PARAM_MID)
        val tid = intent?.getStringExtra(PARAM_TID)
        val showtimeDate = intent?.getStringExtra(PARAM_SHOWTIME_DATE)
        val theaterId = intent?.getStringExtra(PARAM_THEATER_ID)


        // Finishes without building a presenter, so onStart, onStop and back presses fall back to
        // their null-presenter paths.
        if (baseUrl == null
            || mid == null
            || tid == null
            || showtimeDate == null
            || theaterId == null) {
            finish()
            return
        }

        WebViewHelper.newInstance(this, webViewContent)

        val theaterRepository = Injection.provideTheaterRepository(applicationContext, ConstantRequestImpl())
        val localStorage = LocalStorage(applicationContext)

        val presenter =
            PurchasePresenter(baseUrl, mid, tid, theaterId, showtimeDate, localStorage, theaterRepository, this)

        this.presenter = presenter

        presenter?.load()

        // Retry only closes the activity; it does not ask the presenter to reload.
        retryButton.setOnClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()
        // Called after onCreate, so the presenter exists here whenever the extras were complete.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * Affects only the main web view, not any dialog WebView opened by showUrlDialog.
     */
    override fun stopLoading() {
        webViewContent.stopLoading()
    }

    /**
     * Enables JavaScript and script-opened windows, keeps form data and passwords unsaved, and
     * replaces both clients on each call.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webViewContent: WebView) {
        val webSettings = webViewContent.settings
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.databaseEnabled = false
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.defaultFixedFontSize = 10
        webSettings.defaultFixedFontSize = 10
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.saveFormData = false
        webSettings.savePassword = false

        webViewContent.webViewClient = ProgressWebViewClient(progressBar)
        webViewContent.webChromeClient = ProgressChromeClient(progressBar)
    }

    /**
     * Analytics go straight to the Injection singleton rather than through the presenter.
     */
    override fun postEvent(action: AnalyticsEvent) {
        Injection.getInstance().trackEvent(action)
    }

    override fun trackScreen(
        screen: Screen,
        extraParams: HashMap<ExtraKey, Any>,
        screenName: String?
    ) {
        Injection.getInstance().trackScreen(screen, extraParams, screenName)
    }
}
