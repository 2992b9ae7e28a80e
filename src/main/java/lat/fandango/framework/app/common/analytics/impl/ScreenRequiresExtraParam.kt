package lat.fandango.framework.app.common.analytics.impl

/**
 * Exception to indicate a screen needs an extra parameter.
 */
class ScreenRequiresExtraParam(screen: Any) : RuntimeException("The screen $screen requires an extra parameter")
