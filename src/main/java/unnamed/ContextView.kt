/*
 * Builds a ContextBuilder through ViewFactory, passing this Context for both arguments.
 */
package unnamed

import android.content.Context

fun Context.createContextView(init: ContextBuilder<Context>.() -> Unit): ContextBuilder<Context> {
    return ViewFactory.createFromContext(this, this, init)
}
