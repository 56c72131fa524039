@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.EmptyList

/**
 * No elements gives the shared EmptyList. Otherwise the result wraps the vararg array instead of
 * copying it.
 */
public fun <T> listOf(vararg elements: T): List<T> =
    if (elements.size > 0) elements.asList() else emptyList()

/**
 * Returns an empty *read-only* list.
 */
public fun <T> emptyList(): List<T> = EmptyList

/**
 * Returns a new [ArrayList] with the specified [elements].
 */
public inline fun <T> mutableListOf(vararg elements: T): MutableList<T> =
    if (elements.size == 0) ArrayList() else ArrayList(ArrayAsCollection(elements, true))

/**
 * Returns a new [ArrayList] with the specified [elements].
 */
public inline fun <T> arrayListOf(vararg elements: T): ArrayList<T> =
    if (elements.size == 0) ArrayList() else ArrayList(ArrayAsCollection(elements, true))

/**
 * Returns the last valid index for the list.
 */
public val <T> List<T>.lastIndex: Int
    get() = this.size - 1

/**
 * Optimizes read-only lists.
 *
 * Returns [EmptyList] instance if the list is empty.
 * Returns a singleton list if the list contains only one element.
 * Otherwise returns the list itself.
 */
internal inline fun <T> List<T>.optimizeReadOnlyList() = when (size) {
    // Sizes 0 and 1 get dedicated immutable lists. A larger list is returned as is, not copied.
    0 -> emptyList()
    1 -> asSingletonList(this[0])
    else -> this
}
