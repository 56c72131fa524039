package unnamed

/** Reverses elements in the list in-place. */
public fun <T> MutableList<T>.reverse() {
    // Reverses in place, so an empty or single-element list is unchanged.
    java.util.Collections.reverse(this)
}
