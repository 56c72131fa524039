@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.SynchronizedLazyImpl

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 */
@Suppress("UNCHECKED_CAST")
public fun <T> lazy(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer) as Lazy<T>
