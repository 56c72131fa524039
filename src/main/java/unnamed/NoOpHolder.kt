/*
 * Shared lambda that ignores its receiver and does nothing, usable with any type.
 */
package unnamed

val NO_OP: Any.() -> Unit = {}
