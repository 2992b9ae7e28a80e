/*
 * Starts Comscore analytics as soon as the provider is constructed and forwards app foreground and
 * background transitions to it. The publisher id and secret come from two JNI functions, so the
 * native library has to be loaded before startAnalytics runs.
 */
package lat.fandango.framework.app.common.analytics.impl

import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import unnamed.AnalyticsEvent
import unnamed.AnalyticsProvider
import unnamed.ExtraKey
import unnamed.Screen

/**
 * Comscore analytics provider; the publisher id and secret are read from the native library
 */
class ComscoreAnalyticsProvider(private val context: Context) : AnalyticsProvider {
    init {
        // This must run before startAnalytics, because the external functions only resolve once
        // the library is loaded and otherwise throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib")
        startAnalytics()
    }

    external fun getPublisherId(): String
    external fun getPublisherSecret(): String

    override fun onExitForeground() {
        Analytics.notifyExitForeground()
    }

    override fun onEnterForeground() {
        Analytics.notifyEnterForeground()
    }

    private fun startAnalytics() {
        val publisherConfiguration = PublisherConfiguration.Builder()
            .publisherId(getPublisherId())
            .publisherSecret(getPublisherSecret())
            .build()

        // The client is registered before Analytics.start, so the session begins with these
        // credentials.
        Analytics.getConfiguration().addClient(publisherConfiguration)
        Analytics.start(context)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        // Not implemented
    }

    override fun trackScreen(screen: Screen, extraParams: HashMap<ExtraKey, Any>, screenName: String?) {
        // Not implemented
    }
}
