package unnamed

import android.content.Context

/**
 * Holds the context and the owner that views built in init are created for.
 */
class ContextBuilder<T>(val ctx: Context, val owner: T)
