package unnamed

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 */
public fun <T> lazy(initializer: () -> T): Lazy<T> =
        kotlin.lazy(initializer).let { impl -> object : Lazy<T> { override val value: T get() = impl.value } }
