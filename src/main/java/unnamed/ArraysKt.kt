package unnamed

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun <T> Array<out T>.contains(element: T): Boolean {
    return indexOf(element) >= 0
}

/**
 * Returns the index of the first occurrence of the specified [element] in the array, or -1 if the specified
 * [element] is not contained in the array.
 */
public fun <T> Array<out T>.indexOf(element: T): Int {
    // Null is matched with a null check, so equals is never called on a null element. For example,
    // arrayOf("a", null).indexOf(null) is 1.
    if (element == null) {
        for (index in indices) {
            if (this[index] == null) {
                return index
            }
        }
    } else {
        for (index in this.indices) {
            if (element == this[index]) {
                return index
            }
        }
    }
    return -1
}

/**
 * Returns the single element, or throws an exception if the array is empty or has more than one element.
 */
public fun CharArray.single(): Char {
    // An empty array and a multi-element array throw different exception types.
    return when (size) {
        0 -> throw NoSuchElementException("Array is empty.")
        1 -> this[0]
        else -> throw IllegalArgumentException("Array has more than one element.")
    }
}
