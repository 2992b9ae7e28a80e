/*
 * Shows a closing screen with two buttons: one opens an app listing in the Play Store app, the
 * other opens a website in whatever app handles web links. Other code launches the screen through
 * the companion start method.
 */
package net.elrorix.android.app.sunset.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.elrorix.android.databinding.SunsetFinalMessagingBinding

class SunsetFinalMessagingActivity : AppCompatActivity() {
    private lateinit var binding: SunsetFinalMessagingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SunsetFinalMessagingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.playStoreButton.setOnClickListener {
            // Opens the Fandango listing directly in the Play Store app
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.fandango&referrer=utm_source%3Dflixster"))
            // Restricts the intent to the Play Store package, so the link does not open in a
            // browser or another handler.
            intent.setPackage("com.android.vending")
            startActivity(intent)
        }
        binding.elrorixWebButton.setOnClickListener {
            openInBrowser("https://www.elrorix.com")
        }
        // The OR adds the underline while keeping the paint flags already set.
        binding.elrorixWebButton.paintFlags = binding.elrorixWebButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * If no app can handle the URL, the exception is swallowed and the tap does nothing.
     */
    private fun openInBrowser(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ignored: ActivityNotFoundException) {

        }
    }

    companion object {
        fun start(current: Context) {
            val intent = Intent(current, SunsetFinalMessagingActivity::class.java)
            // NEW_TASK lets a non-activity context launch the screen, and CLEAR_TOP removes any
            // activities stacked above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            current.startActivity(intent)
        }
    }
}
