/*
 * Checked exception with no message, signalling an unexpected view holder type.
 */
package lat.fandango.framework.app.common.view.extensions

class InvalidViewHolderTypeException : Exception()
