/*
 * Removes list elements that match a predicate, in place, and reports whether anything was
 * removed. Random-access lists are compacted with a read index and a write index, then trimmed
 * from the end. Other lists remove through their iterator instead.
 */
package unnamed

import java.util.RandomAccess

/**
 * Removes each element whose predicate result equals predicateResultToRemove through
 * Iterator.remove, so the collection's iterator must support removal.
 */
private fun <T> MutableIterable<T>.removeAllIterator(predicate: (T) -> Boolean, predicateResultToRemove: Boolean): Boolean {
    var result = false
    val each = this.iterator()
    while (each.hasNext()) {
        if (predicate(each.next()) == predicateResultToRemove) {
            each.remove()
            result = true
        }
    }
    return result
}

/**
 * Removes elements from this [MutableList] that match the given [predicate].
 *
 * @return `true` if any elements were removed or `false` if the list was not modified.
 */
public fun <T> MutableList<T>.removeAll(predicate: (T) -> Boolean): Boolean {
    return removeAllRandomAccess(predicate, true)
}

private fun <T> MutableList<T>.removeAllRandomAccess(predicate: (T) -> Boolean, predicateResultToRemove: Boolean): Boolean {
    if (this !is RandomAccess) return (this as MutableIterable<T>).removeAllIterator(predicate, predicateResultToRemove)
    // Kept elements shift forward and writeIndex marks the next free slot. For [1,2,3,4], removing
    // evens puts 1 at 0 and 3 at 1, so writeIndex ends at 2.
    var writeIndex: Int = 0
    var readIndex: Int = 0
    while (readIndex <= this.lastIndex) {
        val element = this[readIndex]
        if (predicate(element) != predicateResultToRemove) {
            if (writeIndex != readIndex)
                this[writeIndex] = element
            writeIndex++
        }
        readIndex++
    }
    // Removes the stale tail from the last index down to writeIndex, so no removal shifts a slot
    // still waiting to be removed. [1,3,3,4] loses index 3, then index 2.
    if (writeIndex < this.size) {
        val mlLastIndex = lastIndex
        if (mlLastIndex >= writeIndex) {
            var removeIndex = mlLastIndex
            while (true) {
                this.removeAt(removeIndex)
                if (removeIndex == writeIndex) break
                removeIndex--
            }
        }
        return true
    }
    return false
}
