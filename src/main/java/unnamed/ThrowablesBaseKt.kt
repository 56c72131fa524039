package unnamed

/**
 * Adds the specified exception to the list of exceptions that were
 * suppressed in order to deliver this exception.
 */
public fun Throwable.addSuppressed(exception: Throwable) {
    // Delegates entirely to ThrowableKt.implementation, so behaviour follows that implementation.
    ThrowableKt.implementation.addSuppressed(this, exception)
}
