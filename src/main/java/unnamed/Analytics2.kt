package unnamed

/**
 * The other version's analytics calls (events, searches, ratings, shares). The analytics services are not rebuilt:
 * each call goes to the log and nowhere else.
 */
class Analytics2 {

    companion object {
        @JvmStatic
        fun trackEvent(category: String, action: String, label: String, value: String) =
            Logger.debug("analytics event %s / %s / %s / %s", category, action, label, value)

        @JvmStatic
        fun trackSearch(query: String) = Logger.debug("analytics search %s", query)

        @JvmStatic
        fun trackDeepLink(type: String, id: String?, name: String?) = Logger.debug("analytics deep link %s %s %s", type, id, name)
    }

    /** The kinds of content a deep link opens. */
    object TrackerEvents {
        const val THEATER = "theater"
    }
}
