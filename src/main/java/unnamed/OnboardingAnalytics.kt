/*
 * Writes the onboarding's outcome as one debug log line and records nothing else.
 */
package unnamed

/** Reports how the onboarding ended. */
object OnboardingAnalytics {
    fun track(located: Boolean, authenticated: Boolean, authType: AuthType?, maxStep: Int, skipped: Boolean) {
        Logger.debug("onboarding: located=%s authenticated=%s auth=%s maxStep=%d skipped=%s",
            located, authenticated, authType, maxStep, skipped)
    }
}
