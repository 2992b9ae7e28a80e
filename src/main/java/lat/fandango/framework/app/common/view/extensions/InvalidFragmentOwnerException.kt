/*
 * Runtime exception with no message of its own, deferring to RuntimeException.
 */
package lat.fandango.framework.app.common.view.extensions

class InvalidFragmentOwnerException : RuntimeException() {
    override val message: String?
        get() = super.message
}
