/*
 * Creates a ContextBuilder for a context and an owner, runs the init block on it, and then returns
 * it.
 */
package unnamed

import android.content.Context

object ViewFactory {
    fun <T> createFromContext(ctx: Context, owner: T, init: ContextBuilder<T>.() -> Unit): ContextBuilder<T> {
        return ContextBuilder(ctx, owner).apply(init)
    }
}
