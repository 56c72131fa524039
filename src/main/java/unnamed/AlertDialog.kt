/*
 * Context extensions that create an AlertBuilder, run a caller lambda on it and return it; the
 * second overload first applies an optional theme and then a message from a string resource.
 */
package unnamed

import android.content.Context

inline fun Context.alert(init: (AlertBuilder).() -> Unit): AlertBuilder {
    val alertBuilder = AlertBuilder(this)
    alertBuilder.init()
    return alertBuilder
}

inline fun Context.alert(resId: Int, theme: Int? = null, noinline init: (AlertBuilder.() -> Unit)? = null): AlertBuilder {
    val alertBuilder = AlertBuilder(this)
    if (theme != null) {
        alertBuilder.setTheme(theme)
    }
    alertBuilder.setMessage(resId)
    if (init != null) {
        alertBuilder.init()
    }
    return alertBuilder
}
