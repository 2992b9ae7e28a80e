package lat.fandango.framework.app.common.analytics.impl

/**
 * Indicates an attempt to track an unsupported event
 */
class UnsupportedEventException : java.lang.Exception()
