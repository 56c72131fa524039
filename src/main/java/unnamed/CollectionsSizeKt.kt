/*
 * Gives an iterable's size when it is a Collection, else the fallback.
 */
package unnamed

internal fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int = if (this is Collection<*>) this.size else default
