package unnamed

/**
 * The other version's analytics calls (events, searches, ratings, shares). The analytics services are not rebuilt:
 * each call goes to the log and nowhere else.
 */
class Analytics {

    companion object {
        @JvmStatic
        fun trackEvent(category: String, action: String, label: String, value: String) =
            Logger.debug("analytics event %s / %s / %s / %s", category, action, label, value)

        @JvmStatic
        fun trackSearch(query: String) = Logger.debug("analytics search %s", query)

        @JvmStatic
        fun trackDeepLink(type: String, id: String?, name: String?) = Logger.debug("analytics deep link %s %s %s", type, id, name)

        /** The ratings, shares and account events, as the account screens reach them. */
        @JvmField
        val trackerEvents = TrackerEvents
    }

    /** The kinds of content a deep link opens, and the ratings and shares. */
    object TrackerEvents {
        const val THEATER = "theater"

        @JvmStatic
        fun trackRating(movieId: String?, movieName: String?, rating: String?) =
            Logger.debug("analytics rating %s %s %s", movieId, movieName, rating)

        @JvmStatic
        fun trackShare(action: String, id: String?, name: String?, channel: String) =
            Logger.debug("analytics share %s %s %s %s", action, id, name, channel)

        fun trackRateApp() = Logger.debug("analytics rate app")

        /** The signed-in user's data for the trackers; all null and false after a logout. */
        fun setUserData(userId: String?, email: String?, firstName: String?, lastName: String?, gender: String?, birthday: String?,
                        loggedIn: Boolean, context: android.content.Context) =
            Logger.debug("analytics user %s %s %s %s %s %s %s", userId, email, firstName, lastName, gender, birthday, loggedIn)
    }
}
