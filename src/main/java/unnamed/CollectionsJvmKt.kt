package unnamed

/**
 * Returns an immutable list containing only the specified object [element].
 */
internal fun <T> asSingletonList(element: T): List<T> = java.util.Collections.singletonList(element)

/**
 * Returns the array if its type is `Array<Any?>` and [reuseIfObjectArray] is `true`,
 * or a new array of type `Array<Any?>` with the same elements otherwise.
 */
internal inline fun <T> Array<out T>.copyToObjectArray(reuseIfObjectArray: Boolean): Array<Any?> =
    if (reuseIfObjectArray && this.javaClass == Array<Any?>::class.java) this as Array<Any?>
    else java.util.Arrays.copyOf(this, size, Array<Any?>::class.java)
