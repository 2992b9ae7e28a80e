/*
 * Shows a single URL in a WebView with a toolbar title and a load progress bar, and finishes at
 * once when the URL is blank. start packs the URL, the title and an optional screen name into
 * extras, and onCreate reports that screen to the screen navigator before loading. Links with
 * phone, messaging or mail schemes are handed to other apps through intents, and every other link
 * stays in the WebView.
 */
package lat.fandango.framework.app.common.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.Injection
import unnamed.Screen

class SimpleWebViewActivity : AppCompatActivity() {

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayOptions(
            ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE
        )
        // The later assignment to toolbar.title replaces this resource title, leaving an empty
        // title when no title extra was passed.
        supportActionBar?.setTitle(
            resources.getString(
                R.string.txt_account_chang_city
            )
        )
        toolbar.setNavigationIcon(R.drawable.close_icon)
        val title = intent?.getStringExtra(PARAM_TITLE) ?: ""
        toolbar.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_simple_web_view)
        val url = intent?.getStringExtra(PARAM_URL) ?: ""
        // Returns early, so no toolbar or WebView is set up for an empty or whitespace URL.
        if (url.isBlank()) {
            finish()
            return
        }
        val currentScreen = intent?.getStringExtra(PARAM_SCREEN)
        // The name written by start is turned back into a Screen, and an absent extra skips the
        // navigator.
        currentScreen?.let {
            Injection.getScreenNavigator().setScreen(Screen.valueOf(it))
        }

        initToolbar()
        val webView = findViewById<WebView>(R.id.simpleWebView)
        webView.webViewClient = UrlWebViewClient()
        val progressBar = findViewById<ProgressBar>(R.id.webViewProgressBar)
        webView.webChromeClient = ProgressChromeClient(progressBar)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webView.loadUrl(url)
    }

    class ProgressChromeClient internal constructor(private val progressBar: ProgressBar) :
        WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            // WebChromeClient reports progress from 0 to 100, and the value is applied to the bar
            // as is.
            progressBar.progress = progress
        }
    }

    internal inner class UrlWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Lowercases only the scheme before the first colon, so "TEL:555" becomes "tel:555"
            // while the rest keeps its case. A URL with no colon, or with a leading colon, is left
            // unchanged.
            val lowerUrl = (url ?: "").let { val i = it.indexOf(':'); if (i > 0) it.substring(0, i).lowercase() + it.substring(i) else it }
            return if (lowerUrl.startsWith("tel:") || lowerUrl.startsWith("sms:") || lowerUrl.startsWith(
                    "smsto:"
                ) || lowerUrl.startsWith("mms:") || lowerUrl.startsWith("mmsto:")
            ) {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(lowerUrl))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@SimpleWebViewActivity.startActivity(intent)
                true
            } else if (lowerUrl.startsWith("mailto:")) {
                // MailTo splits the address, subject, cc and body out of the URL for the send
                // intent.
                val emailUrl = MailTo.parse(lowerUrl)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/html"
                val recipients = arrayOf(emailUrl.to)
                intent.putExtra(Intent.EXTRA_EMAIL, recipients)
                intent.putExtra(Intent.EXTRA_SUBJECT, emailUrl.subject)
                // Cc is wrapped in an array only when present; otherwise the extra is null.
                intent.putExtra(Intent.EXTRA_CC, emailUrl.cc?.let { arrayOf(it) })
                intent.putExtra(Intent.EXTRA_TEXT, emailUrl.body)
                this@SimpleWebViewActivity.startActivity(intent)
                true
            } else {
                // The default client returns false, so the WebView loads the URL itself.
                super.shouldOverrideUrlLoading(view, lowerUrl)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home action, shown with the close icon, ends the activity.
        if (item != null && item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private var PARAM_URL = "param_url"

        private var PARAM_TITLE = "param_title"

        private var PARAM_SCREEN = "param_screen"


        @JvmStatic
        fun start(activity: Activity, url: String, title: Int, screen: Screen?) {
            start(activity, url, activity.getString(title), screen)
        }

        @JvmStatic
        fun start(activity: Activity, url: String, title: String, screen: Screen?) {
            val intent = Intent(activity, SimpleWebViewActivity::class.java).apply {
                putExtra(PARAM_URL, url)
                putExtra(PARAM_TITLE, title)
                // Only a non-null screen is stored, by name, matching the valueOf lookup in
                // onCreate.
                screen?.let {
                    putExtra(PARAM_SCREEN, it.name)
                }
            }
            activity.startActivity(intent)
        }


    }
}
