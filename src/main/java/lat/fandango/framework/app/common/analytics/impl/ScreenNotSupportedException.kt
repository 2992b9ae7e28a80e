package lat.fandango.framework.app.common.analytics.impl

/**
 * Exception to indicate a specific screen is not supported
 */
class ScreenNotSupportedException(screen: Any) : RuntimeException("The screen $screen is not supported by this method")
