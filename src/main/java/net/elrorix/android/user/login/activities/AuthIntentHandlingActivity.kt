package net.elrorix.android.user.login.activities

import android.app.Activity

import com.amazonaws.mobile.client.AWSMobileClient

/**
 * Passes auth redirect intents with the "flixsterauth" scheme on to AWSMobileClient,
 * then closes itself.
 */
class AuthIntentHandlingActivity : Activity() {

    override fun onResume() {
        super.onResume()
        if (intent != null) {
            if (intent.data != null) {
                intent.data?.let {
                    if ("flixsterauth" == it.scheme) {
                        AWSMobileClient.getInstance().handleAuthResponse(intent)
                    }
                }
            }
        }
        // Runs on every resume, even without auth data or with another scheme, so this screen
        // never stays open.
        finish()
    }
}
