/*
 * Shows a full-screen streaming promotion during onboarding, which launch starts from any
 * Activity. onCreate styles the window, inflates the binding and wires two buttons: the
 * call-to-action button opens CTA through ExternalLinks, and the close button finishes the
 * activity.
 */
package net.elrorix.android.app.onboarding.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import lat.fandango.framework.app.common.view.activity.FandangoActivity

import net.elrorix.android.databinding.ActivityOnboardingStreamBinding
import unnamed.ActivityStyler
import unnamed.ExternalLinks

class OnBoardingStreamingActivity : FandangoActivity() {

    companion object {
        const val CTA = "https://www.streaming-service.example?cmp=app_android_onboarding"

        @JvmStatic
        fun launch(currentPage: Activity) {
            currentPage.startActivity(Intent(currentPage, OnBoardingStreamingActivity::class.java))
        }
    }

    lateinit var binding: ActivityOnboardingStreamBinding

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)

        ActivityStyler.apply(this, false)

        // binding is lateinit and is assigned only here, so reading it before onCreate throws. The
        // click listeners below depend on this assignment.
        binding = ActivityOnboardingStreamBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ctaButton.setOnClickListener {
            ExternalLinks.openUrl(this, CTA)
        }

        binding.closeButton.setOnClickListener {
            finish()
        }
    }
}
