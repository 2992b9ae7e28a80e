/*
 * Handles install-referrer broadcasts by passing each one to the conversion-tracking
 * InstallReceiver and to Adobe Analytics. A flag in the user preferences limits this to one
 * processed broadcast.
 */
package net.elrorix.android.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.adobe.mobile.Analytics
import com.google.ads.conversiontracking.InstallReceiver

import unnamed.UserPreferencesProvider

/**
 * Processes the install referrer only once, remembering it in the user preferences.
 */
class  MyReferralReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            it
                .also { c ->
                intent?.let { i ->
                    val preferences = UserPreferencesProvider.getInstance().getUserPreferencesDAO(c)
                    // Both calls run before the flag is set, so if either one throws, the flag
                    // stays unset and a later broadcast tries again. A null context or intent
                    // skips everything.
                    if (!preferences.isReferrerProcessed()) {
                        InstallReceiver().onReceive(c, i)
                        Analytics.processReferrer(c, i)
                        preferences.markReferrerProcessed()
                    }
                }
            }

        }

    }
}
